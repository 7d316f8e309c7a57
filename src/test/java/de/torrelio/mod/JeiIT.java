/*
 * Checks under NeoForge with JEI how received categories become JEI recipe types, recipes and
 * ingredients. Each test sends a complete data set of its own, replacing whatever came before, and
 * then reads the counts and types from TorreLioJeiPlugin or the view text from Main.ansicht(), so
 * the tests need no fixed order.
 */
package de.torrelio.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrelio.mod.jei.TorreLioJeiPlugin;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.main.Main;
import net.minecraft.client.main.Server;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Die JEI-Reiter unter NeoForge, das Plugin ueber {@code @JeiPlugin} gefunden. */
class JeiIT {

    @BeforeAll
    static void starten() throws Exception {
        Spiel.starten("neoforge", "jei", true);
    }

    @Test
    void fuelltAlleReiterAusDenDaten() throws Exception {
        // Together with rezepte below, this gives thirteen categories: weltboss with 30 outputs,
        // then kisten and k1 to k10 with one output each.
        StringBuilder k = new StringBuilder(Spiel.liste("weltboss", 30) + "," + Spiel.liste("kisten", 1));
        for (int i = 1; i <= 10; i++) {
            k.append(',').append(Spiel.liste("k" + i, 1));
        }
        Spiel.senden("{'v':1,'kategorien':[" + k + ",{'id':'rezepte','titel':'Eigene','eintraege':[{'art':'rezept',"
                + "'id':'torrelio:los','formlos':true,'raster':[[{'id':'minecraft:paper'}]],'ergebnis':{'id':'minecraft:paper'}}]}]}");
        // k1 to k8 each get a numbered type of their own, while k9 and k10 share the sonstiges
        // type, hence its count of 2; weltboss counts 2 because its 30 outputs fill two pages.
        Map<String, Integer> erwartet = new HashMap<>(Map.of("weltboss", 2, "kisten", 1, "sonstiges", 2, "rezepte", 1));
        for (int i = 1; i <= 8; i++) {
            erwartet.put("k" + i, 1);
        }
        assertEquals(erwartet, TorreLioJeiPlugin.anzahl());
        assertEquals("kategorie_8", TorreLioJeiPlugin.typ("k8").getUid().getPath());
        assertEquals("sonstiges", TorreLioJeiPlugin.typ("k9").getUid().getPath());
        String ansicht = Main.ansicht();
        assertTrue(ansicht.contains("[JEI] k8 (torrelio_rezepte:kategorie_8, Symbol minecraft:nether_star): 1 Rezepte"));
        assertTrue(ansicht.contains("[JEI] TorreLio (torrelio_rezepte:sonstiges, Symbol minecraft:nether_star): 2 Rezepte"));
        assertTrue(ansicht.contains("Text 0|21: weltboss (2/2)"));
        // Page two of weltboss begins with output 25, which is shown with its text Nr. 25.
        assertTrue(ansicht.contains("Ausgang 77|1: 25 minecraft:diamond | Nr. 25"));
        assertTrue(ansicht.contains("[JEI] Eigene (torrelio_rezepte:rezepte, Symbol minecraft:crafting_table): 1 Rezepte\n"
                + "  Rezept 1 (formlos)\n    Eingang 1|1: 1 minecraft:paper"));
    }

    @Test
    void neueDatenErsetzenDieAltenEntprellt() throws Exception {
        // Lets any debounce left over from an earlier test run out, so the next data set applies
        // within two ticks.
        Spiel.ticks(45);
        Server.senden(Spiel.json("{'v':1,'kategorien':[" + Spiel.liste("weltboss", 1) + "]}"));
        Spiel.ticks(2);
        assertEquals(Map.of("weltboss", 1), TorreLioJeiPlugin.anzahl());
        Server.senden(Spiel.json("{'v':1,'kategorien':[" + Spiel.liste("kisten", 1) + "]}"));
        Spiel.ticks(2);
        // Still the old counts: the second set arrived within the debounce window and is applied
        // only after it ends.
        assertEquals(Map.of("weltboss", 1), TorreLioJeiPlugin.anzahl());
        Spiel.ticks(45);
        assertEquals(Map.of("kisten", 1), TorreLioJeiPlugin.anzahl());
        assertFalse(Main.ansicht().contains("torrelio_rezepte:weltboss"));
    }

    @Test
    void rezepteDieJeiSchonKenntFallenWeg() throws Exception {
        Spiel.senden("{'v':1,'kategorien':[{'id':'rezepte','eintraege':["
                + "{'art':'rezept','id':'minecraft:chest','ergebnis':{'id':'minecraft:chest','count':2}},"
                + "{'art':'rezept','id':'torrelio:kiste','ergebnis':{'id':'minecraft:chest','count':3}},"
                + "{'art':'rezept','ergebnis':{'id':'minecraft:chest','count':4}}]}]}");
        // The recipe with the id minecraft:chest is dropped, while the one with its own id and the
        // one without any id stay, giving 2.
        assertEquals(2, TorreLioJeiPlugin.anzahl().get("rezepte"));
        assertFalse(Main.ansicht().contains("2 minecraft:chest"));
    }

    @Test
    void serverItemsStehenNachKennungGetrenntInDerZutatenliste() throws Exception {
        // Two items times four component variants make eight output stacks, and the test expects
        // six distinct entries in JEI's ingredient list.
        String ausgaben = "";
        for (String komponente : new String[] {"'minecraft:custom_data':{'PublicBukkitValues':{'torrelio:id':'a'}}",
                "'minecraft:custom_data':{'PublicBukkitValues':{'torrelio:id':'b'}}",
                "'minecraft:item_model':'torrelio:los'", "'minecraft:item_model':'minecraft:diamond'"}) {
            for (String item : new String[] {"paper", "potion"}) {
                ausgaben += ",{'item':{'id':'minecraft:" + item + "','components':{" + komponente + "}}}";
            }
        }
        Spiel.senden("{'v':1,'kategorien':[{'id':'kisten','eintraege':[{'art':'liste','ausgaben':["
                + ausgaben.substring(1) + "]}]}]}");
        assertEquals(6, TorreLioJeiPlugin.runtime().getIngredientManager().zutaten().size());
    }
}
