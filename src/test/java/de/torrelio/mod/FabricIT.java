/*
 * Drives one game start under Fabric with JEI and checks how sent JSON data is parsed, kept,
 * written to disk and shown. All tests share that start and the data PumpEmpfang holds, so @Order
 * fixes their sequence, and the disconnect test has to come last.
 */
package de.torrelio.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrelio.mod.update.ModUpdate;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.client.main.Server;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Die Mod unter Fabric mit JEI, gestartet wie vom Lader. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FabricIT {

    private static List<String> nachKanalanmeldung;

    @BeforeAll
    static void starten() throws Exception {
        Spiel.starten("fabric", "jei", true);
        // Copied right after the channel registration in starten and before any test sends data,
        // because each received message adds another report.
        nachKanalanmeldung = List.copyOf(Server.VERSIONEN);
    }

    @Test
    @Order(1)
    void empfaengtKategorienListenRasterUndRezepte() throws Exception {
        assertEquals("1.0.0", ModUpdate.version());
        Spiel.senden("{'v':1,'kategorien':[" + Spiel.liste("weltboss", 30) + ",{'id':'schmiede','eintraege':["
                + "{'art':'raster','titel':'Veredeln','pfeil':true,'eingaben':[{'item':{'id':'minecraft:stick'},'x':0,'y':18}],"
                + "'ausgaben':[{'item':{'id':'minecraft:diamond_sword'},'x':90,'y':18}]},"
                + "{'art':'rezept','id':'torrelio:klinge','raster':[[{'id':'minecraft:stick'}],[]],"
                + "'ergebnis':{'id':'minecraft:diamond_sword'}}]}]}");
        PumpDaten d = PumpEmpfang.daten();
        assertEquals(List.of("weltboss", "schmiede"), d.kategorien().stream().map(PumpDaten.Kategorie::id).toList());
        // At a page size of 24, the 30 outputs of weltboss split into two entries, outputs 1 to 24
        // and 25 to 30, each titled with its page number.
        assertEquals(List.of("weltboss (1/2)", "weltboss (2/2)"),
                d.eintraege("weltboss", 24).stream().map(PumpDaten.Eintrag::titel).toList());
        assertEquals(90, d.kategorie("schmiede").raster().get(0).ausgaben().get(0).x());
        // The two-cell recipe grid comes back padded to nine cells.
        assertEquals(9, d.rezepte().get(0).raster().size());
        assertTrue(Files.readString(Spiel.ordner.resolve("torrelio-rezepte/letzte-daten.json")).contains("Veredeln"));
    }

    @Test
    @Order(2)
    void gleicherTextUndFremdeVersionLassenDenStandStehen() throws Exception {
        String text = "{'v':1,'kategorien':[" + Spiel.liste("kisten", 1) + "]}";
        Spiel.senden(text);
        PumpDaten erste = PumpEmpfang.daten();
        Spiel.senden(text);
        // assertSame: the identical text keeps the very same PumpDaten object rather than a
        // freshly parsed equal one.
        assertSame(erste, PumpEmpfang.daten());
        // Format version 2 is ignored entirely, so kisten stays.
        Spiel.senden("{'v':2,'kategorien':[" + Spiel.liste("weltboss", 1) + "]}");
        assertSame(erste, PumpEmpfang.daten());
    }

    @Test
    @Order(3)
    void kaputteEintraegeFallenWegUndUnbekannteKomponentenAuch() throws Exception {
        Spiel.senden("{'v':1,'kategorien':[{'id':'rezepte','eintraege':['kaputt',"
                + "{'art':'rezept','id':'torrelio:weg','ergebnis':{'id':'minecraft:gibtsnicht'}},"
                + "{'art':'rezept','id':'torrelio:gold','raster':[[{'id':'minecraft:stick','count':2,"
                + "'components':{'minecraft:glint':true}}]],'ergebnis':{'id':'minecraft:gold_ingot','count':5,"
                + "'components':{'minecraft:unbekannt':1}}}]}]}");
        List<PumpDaten.Rezept> rezepte = PumpEmpfang.daten().rezepte();
        // Of the three entries only the gold recipe is left: the bare string and the recipe with a
        // non-existent result item drop out, while the unknown component drops only itself,
        // keeping the counts 5 and 2.
        assertEquals(1, rezepte.size());
        ItemStack gold = rezepte.get(0).ergebnis();
        assertEquals(Items.GOLD_INGOT, gold.getItem());
        assertEquals(5, gold.getCount());
        assertEquals(2, rezepte.get(0).raster().get(0).get(0).getCount());
    }

    @Test
    @Order(4)
    void meldetDieVersionBeiDerKanalanmeldungUndNachJederNachricht() throws Exception {
        assertEquals(List.of("1.0.0"), nachKanalanmeldung);
        int vorher = Server.VERSIONEN.size();
        Spiel.senden("{'v':1,'kategorien':[" + Spiel.liste("kisten", 2) + "]}");
        Spiel.senden("{'v':1,'kategorien':[" + Spiel.liste("kisten", 3) + "]}");
        // Two sends add exactly two reports.
        assertEquals(vorher + 2, Server.VERSIONEN.size());
    }

    @Test
    @Order(5)
    void trennenLeertDieDatenUndDieReiter() {
        // The kisten tab comes from the data that test 4 sent.
        assertTrue(Main.ansicht().contains("torrelio_rezepte:kisten"));
        Main.trennen();
        assertSame(PumpDaten.LEER, PumpEmpfang.daten());
        // Disconnecting resets the data to the shared LEER instance and removes every tab of this
        // mod.
        assertFalse(Main.ansicht().contains("torrelio_rezepte:"));
    }
}
