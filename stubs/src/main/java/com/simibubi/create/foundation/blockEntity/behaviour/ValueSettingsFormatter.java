// Stand-in for Create's ValueSettingsFormatter: turns a board value into its label.
package com.simibubi.create.foundation.blockEntity.behaviour;

import java.util.function.Function;

import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour.ValueSettings;

import net.minecraft.network.chat.MutableComponent;

public class ValueSettingsFormatter {
    public ValueSettingsFormatter(Function<ValueSettings, MutableComponent> formatter) {
    }
}
