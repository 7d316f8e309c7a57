// Stand-in for JEI's API: what the player looks up; the stand-in's view has no focus.
package mezz.jei.api.recipe;

public final class IFocusGroup {

    public static final IFocusGroup EMPTY = new IFocusGroup();

    private IFocusGroup() {}
}
