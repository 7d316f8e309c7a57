/*
 * Checks under Fabric with REI how categories become REI categories and displays, how recipes REI
 * already shows are skipped, how item search finds the rest, and how the entry list follows new
 * data. The tests have no fixed order, and each sends a full data set that replaces the previous
 * one.
 */
package de.torrelio.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.torrelio.mod.rei.TorreLioReiPlugin;

import me.shedaniel.rei.impl.ReiLaufzeit;

import net.minecraft.client.main.Main;
import net.minecraft.client.main.Server;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Die REI-Kategorien unter Fabric, das Plugin ueber den Einstiegspunkt {@code rei_client} gefunden. */
class ReiIT {

    /**
     * Holds two recipes: minecraft:chest, which REI already shows, and torrelio:stab, whose
     * nine-cell grid has a stick only in the last cell.
     */
    private static final String REZEPTE = "{'id':'rezepte','eintraege':["
            + "{'art':'rezept','id':'minecraft:chest','ergebnis':{'id':'minecraft:chest'}},"
            + "{'art':'rezept','id':'torrelio:stab','raster':[[],[],[],[],[],[],[],[],[{'id':'minecraft:stick'}]],"
            + "'ergebnis':{'id':'minecraft:diamond_sword'}}]}";

    @BeforeAll
    static void starten() throws Exception {
        Spiel.starten("fabric", "rei", true);
    }

    @Test
    void zeigtAlleKategorienAlsDisplays() throws Exception {
        // Categories in order: weltboss with 30 outputs, kisten, schmiede with one positioned grid
        // entry, then k2 to k9 and the shared rezepte.
        StringBuilder k = new StringBuilder(Spiel.liste("weltboss", 30) + "," + Spiel.liste("kisten", 1)
                + ",{'id':'schmiede','eintraege':[{'art':'raster','pfeil':true,'eingaben':[{'item':{'id':'minecraft:stick'},"
                + "'x':0,'y':18}],'ausgaben':[{'item':{'id':'minecraft:diamond_sword'},'x':300,'y':18}]}]}");
        for (int i = 2; i <= 9; i++) {
            k.append(',').append(Spiel.liste("k" + i, 1));
        }
        Spiel.senden("{'v':1,'kategorien':[" + k + "," + REZEPTE + "]}");
        assertEquals(2, TorreLioReiPlugin.anzahl("weltboss"));
        assertEquals(1, TorreLioReiPlugin.anzahl("k8"));
        assertEquals(1, TorreLioReiPlugin.anzahl("k9"));
        // schmiede takes the first numbered category slot and k2 to k8 the slots after it, so k9
        // no longer fits and falls into sonstiges.
        assertEquals("torrelio_rezepte:kategorie_1", TorreLioReiPlugin.kategorie("schmiede").toString());
        assertEquals("torrelio_rezepte:sonstiges", TorreLioReiPlugin.kategorie("k9").toString());
        String ansicht = Main.ansicht();
        assertTrue(ansicht.contains("[REI] TorreLio (torrelio_rezepte:sonstiges, Symbol minecraft:nether_star): 1 Displays"));
        // Each weltboss page shows its list title and its page number as two separate text lines.
        assertTrue(ansicht.contains("Text 5|26: weltboss | weltboss (2/2)\n    Text 5|35: (2/2) | weltboss (2/2)"));
        // The schmiede entry, given input x 0 and output x 300, is expected at 6 and at 172, with
        // the arrow between them.
        assertTrue(ansicht.contains("Eingang 6|24: 1 minecraft:stick\n    Ausgang 172|24: 1 minecraft:diamond_sword\n    Pfeil 85|23"));
        // This is the stick in the ninth grid cell of torrelio:stab.
        assertTrue(ansicht.contains("Eingang 54|42: 1 minecraft:stick"));
    }

    @Test
    void rezepteDieReiSchonZeigtFallenWeg() throws Exception {
        Spiel.senden("{'v':1,'kategorien':[" + REZEPTE + "]}");
        // Only torrelio:stab is left, because the chest recipe is not turned into a display.
        assertEquals(1, TorreLioReiPlugin.anzahl("rezepte"));
        assertFalse(Main.ansicht().contains("Ausgang 112|24: 1 minecraft:chest"));
    }

    @Test
    void suchtRezepteUndVerwendungenEinesGegenstands() throws Exception {
        Spiel.senden("{'v':1,'kategorien':[" + Spiel.liste("kisten", 1) + "," + REZEPTE + "]}");
        // The search text is split at the uses heading: the part before it lists recipes for the
        // item, and the part after it lists its uses.
        String[] teile = ReiLaufzeit.suche(new ItemStack(Items.DIAMOND)).split("\\[REI\\] Verwendungen");
        // A list with diamond outputs counts as a recipe for diamond but never as a use of it.
        assertTrue(teile[0].contains("(torrelio_rezepte:kisten"));
        assertFalse(teile[1].contains("(torrelio_rezepte:"));
        // Nur Rezepte, keine Listen: Rezept- und Verwendungssuche finden sie trotzdem.
        Spiel.senden("{'v':1,'kategorien':[" + REZEPTE + "]}");
        // With recipes only, the stick, an ingredient of torrelio:stab, finds rezepte among its
        // uses and nothing among its recipes.
        teile = ReiLaufzeit.suche(new ItemStack(Items.STICK)).split("\\[REI\\] Verwendungen");
        assertFalse(teile[0].contains("(torrelio_rezepte:"));
        assertTrue(teile[1].contains("(torrelio_rezepte:rezepte"));
        assertTrue(ReiLaufzeit.suche(new ItemStack(Items.DIAMOND_SWORD)).split("\\[REI\\] Verwendungen")[0]
                .contains("(torrelio_rezepte:rezepte"));
    }

    @Test
    void eintragslisteFolgtNeuenDatenEntprellt() throws Exception {
        // Lets any earlier debounce run out first.
        Spiel.ticks(45);
        Server.senden(Spiel.json("{'v':1,'kategorien':[{'id':'kisten','eintraege':[{'art':'liste','ausgaben':[{'item':"
                + "{'id':'minecraft:paper','components':{'minecraft:item_model':'torrelio:alt'}}}]}]}]}"));
        Spiel.ticks(2);
        assertTrue(Main.ansicht().endsWith("Eintragsliste:\n  1 minecraft:paper {minecraft:item_model=torrelio:alt}"));
        Server.senden(Spiel.json("{'v':1,'kategorien':[{'id':'kisten','eintraege':[{'art':'liste','ausgaben':[{'item':"
                + "{'id':'minecraft:paper','components':{'minecraft:item_model':'torrelio:neu'}}}]}]}]}"));
        Spiel.ticks(2);
        // The second set, sent within the debounce window, has not yet replaced the entry list.
        assertTrue(Main.ansicht().endsWith("torrelio:alt}"));
        Spiel.ticks(45);
        assertTrue(Main.ansicht().endsWith("Eintragsliste:\n  1 minecraft:paper {minecraft:item_model=torrelio:neu}"));
    }
}
