// Stand-in for REI's API: writes displays for syncing; the stand-in syncs nothing.
package me.shedaniel.rei.api.common.display;

public interface DisplaySerializer<T extends Display> {}
