/*
 * Declares the partial models (separately rendered model pieces) for the engine fans, propellers,
 * compressor, turbine, combustor, landing gear bearing and airflow nozzle, each built with
 * PartialModel.of from a path passed to AeroEngineering.modloc. All of them are static final
 * fields, so they are created together when the class is first initialised. The airflow nozzle
 * pieces are built in a loop into an array rather than declared one by one.
 */
package com.torsavik.aeroengineering.registry;

import com.torsavik.aeroengineering.AeroEngineering;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

public class ModPartialModels {

    /**
     * Each propeller has a normal and a reversed model, stored as separate fields rather than
     * derived from one another at render time.
     */
    public static final PartialModel ENGINE_FAN_PROPELLER = PartialModel.of(AeroEngineering.modloc("block/engine_fan/propeller"));
    public static final PartialModel ENGINE_FAN_PROPELLER_REVERSED = PartialModel.of(AeroEngineering.modloc("block/engine_fan/propeller_reversed"));
    public static final PartialModel LARGE_ENGINE_FAN_PROPELLER = PartialModel.of(AeroEngineering.modloc("block/large_engine_fan/propeller"));
    public static final PartialModel LARGE_ENGINE_FAN_PROPELLER_REVERSED = PartialModel.of(AeroEngineering.modloc("block/large_engine_fan/propeller_reversed"));

    public static final PartialModel ENGINE_PROPELLER = PartialModel.of(AeroEngineering.modloc("block/engine_propeller/propeller"));
    public static final PartialModel ENGINE_PROPELLER_REVERSED = PartialModel.of(AeroEngineering.modloc("block/engine_propeller/propeller_reversed"));

    public static final PartialModel ENGINE_COMPRESSOR_ROTOR = PartialModel.of(AeroEngineering.modloc("block/engine_compressor/block"));
    public static final PartialModel ENGINE_TURBINE_ROTOR = PartialModel.of(AeroEngineering.modloc("block/engine_turbine/block"));

    public static final PartialModel ENGINE_COMBUSTOR_PARTIAL = PartialModel.of(AeroEngineering.modloc("block/engine_combustor/combustorpartial"));

    public static final PartialModel ENGINE_COMBUSTOR_BLOCK = PartialModel.of(AeroEngineering.modloc("block/engine_combustor/combustorblock"));

    public static final PartialModel FOLDING_LANDING_GEAR_BEARING_HEAD = PartialModel.of(AeroEngineering.modloc("block/folding_landing_gear_bearing/head"));

    /**
     * Indices 0 to 31 of this array match the model files part_00 to part_31, so a caller picks a
     * nozzle piece by its numeric index.
     */
    public static final PartialModel[] AIRFLOW_NOZZLE_PARTS = createAirflowNozzleParts();

    private static PartialModel[] createAirflowNozzleParts() {
        // The array holds exactly 32 entries, and the loop below fills every slot, so no element
        // is left null.
        PartialModel[] models = new PartialModel[32];
        for (int i = 0; i < models.length; i++) {
            // The %02d format pads the index to two digits, so index 5 becomes part_05 and index
            // 31 stays part_31.
            models[i] = PartialModel.of(AeroEngineering.modloc("block/airflow_nozzle/partial/part_" + String.format("%02d", i)));
        }
        return models;
    }

    /**
     * The body is empty, but calling any static method forces class initialisation, which creates
     * every field above at that point.
     */
    public static void init() {
    }

}
