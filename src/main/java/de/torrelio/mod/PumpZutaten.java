package de.torrelio.mod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Erkennt selbst gemachte Gegenstände an ihren Kennungen.
 *
 * <p>Geprüft werden die im Gegenstand gespeicherten {@code PublicBukkitValues} und ein eigenes
 * Grafik-Modell ausserhalb von {@code minecraft}, das nicht dem Gegenstand selbst entspricht.
 */
public final class PumpZutaten {

  private PumpZutaten() {}

  /**
   * Kennung eines selbst gemachten Gegenstands, sonst {@code null}.
   *
   * @return Kennung als Text oder {@code null}, wenn weder Plugin-Werte noch eigenes Modell vorliegen
   */
  public static String kennung(ItemStack stack) {
    CustomData daten = stack.get(DataComponents.CUSTOM_DATA);

    if (daten != null && !daten.isEmpty()) {
      // The whole compound is turned into text, so items that differ in any plugin value get
      // different keys.
      Tag bukkit = daten.copyTag().get("PublicBukkitValues");
      if (bukkit != null) return bukkit.toString();
    }

    Identifier modell = stack.get(DataComponents.ITEM_MODEL);
    // Only a model from a foreign namespace that differs from the item's own registry id counts as
    // a custom model.
    if (modell != null
        && !modell.getNamespace().equals("minecraft")
        && !modell.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))) {
      return modell.toString();
    }

    return null;
  }

  /**
   * Sammelt alle selbst gemachten Gegenstände aus einem Datenstand – dedupliziert, ohne Stapelgröße.
   *
   * @param daten der aktuelle Datenstand
   * @return Liste einzigartiger Stapel in Fundreihenfolge
   */
  public static List<ItemStack> alle(PumpDaten daten) {
    // Insertion order keeps the first-seen order in the result.
    Map<String, ItemStack> out = new LinkedHashMap<>();

    for (PumpDaten.Kategorie k : daten.kategorien()) {
      // Search order is: category symbol, lists, raster fields, then recipe results and
      // ingredients.
      merken(out, k.symbol());

      for (PumpDaten.Liste l : k.listen()) {
        merken(out, l.symbol());
        for (PumpDaten.Ausgabe a : l.ausgaben()) merken(out, a.item());
      }

      for (PumpDaten.Raster r : k.raster()) {
        for (PumpDaten.Feld f : r.eingaben()) merken(out, f.item());
        for (PumpDaten.Feld f : r.ausgaben()) merken(out, f.item());
      }

      for (PumpDaten.Rezept r : k.rezepte()) {
        merken(out, r.ergebnis());
        for (List<ItemStack> feld : r.raster())
          for (ItemStack s : feld) merken(out, s);
      }
    }

    return new ArrayList<>(out.values());
  }

  private static void merken(Map<String, ItemStack> out, ItemStack stack) {
    // Empty stacks and items without a kennung are ignored.
    if (stack.isEmpty()) return;
    String k = kennung(stack);
    if (k != null) {
      // The key pairs the item type with the kennung, so the same kennung on different item types
      // stays separate. The first stack found wins and is stored with count 1.
      out.putIfAbsent(BuiltInRegistries.ITEM.getKey(stack.getItem()) + "|" + k,
          stack.copyWithCount(1));
    }
  }
}
