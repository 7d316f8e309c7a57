/*
 * Runs NeoForge with REI without announcing the version channel at start, to check that the mod
 * reports its version only once the server has registered that channel. The tests share one start
 * and run in @Order, with the disconnect test last.
 */
package de.torrelio.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.client.main.Server;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Die Mod unter NeoForge mit REI; der Server meldet seinen Versionskanal erst spaeter an. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NeoForgeIT {

    @BeforeAll
    static void starten() throws Exception {
        Spiel.starten("neoforge", "rei", false);
    }

    @Test
    @Order(1)
    void meldetDieVersionErstNachDerKanalanmeldungPerTickUndNachDaten() throws Exception {
        Spiel.senden("{'v':1,'kategorien':[" + Spiel.liste("kisten", 1) + "]}");
        assertEquals("kisten", PumpEmpfang.daten().kategorien().get(0).id());
        // Data has arrived, but no version was sent, because the channel was not registered yet.
        assertEquals(List.of(), Server.VERSIONEN);
        Server.kanaeleAnmelden();
        // The report follows on a tick after the registration, not only with the next message.
        Spiel.ticks(3);
        assertEquals(List.of("1.0.0"), Server.VERSIONEN);
        Spiel.senden("{'v':1,'kategorien':[" + Spiel.liste("kisten", 2) + "]}");
        // Each further message adds one more report.
        assertEquals(List.of("1.0.0", "1.0.0"), Server.VERSIONEN);
    }

    @Test
    @Order(2)
    void trennenLeertDieDatenUndDieEintragsliste() throws Exception {
        Spiel.senden("{'v':1,'kategorien':[{'id':'kisten','eintraege':[{'art':'liste','ausgaben':[{'item':"
                + "{'id':'minecraft:paper','components':{'minecraft:item_model':'torrelio:los'}}}]}]}]}");
        assertTrue(Main.ansicht().contains("torrelio:los"));
        Main.trennen();
        assertSame(PumpDaten.LEER, PumpEmpfang.daten());
        assertFalse(Main.ansicht().contains("torrelio:los"));
    }
}
