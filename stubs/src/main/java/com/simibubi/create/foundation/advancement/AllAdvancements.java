// Stand-in for Create's AllAdvancements: only the advancements Aero Engineering awards.
package com.simibubi.create.foundation.advancement;

public class AllAdvancements {
    public static final CreateAdvancement CONTRAPTION_ACTORS = new CreateAdvancement();
}
