// Stand-in for Registrate's tag providers: collects tag members per tag.
package com.tterrag.registrate.providers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.tags.TagKey;

public class RegistrateTagsProvider {
    public final Map<TagKey<?>, List<Object>> tags = new LinkedHashMap<>();

    public void add(TagKey<?> tag, Object value) {
        tags.computeIfAbsent(tag, t -> new ArrayList<>()).add(value);
    }
}
