// Stand-in for JEI's API: tells stacks of one item apart by the data it returns.
package mezz.jei.api.ingredients.subtypes;

public interface ISubtypeInterpreter<T> {

    /** {@code null}: kein Subtyp. */
    Object getSubtypeData(T ingredient, UidContext context);

    enum UidContext { Ingredient, Recipe }
}
