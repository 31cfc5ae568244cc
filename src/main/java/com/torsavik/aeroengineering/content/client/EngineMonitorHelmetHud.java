/*
 * Builds and draws the monitoring helmet's readouts, as a screen overlay and on an in-world
 * display block. A snapshot build walks the block positions saved on the helmet and keeps the
 * enabled ones that sit inside the sub-level whose id matches the helmet's structure id. It folds
 * them into one immutable HudSnapshot of text sections, sensor data, navigation, radar aim blips,
 * combustor states and launcher counts. clientTick caches that snapshot in static fields for the
 * GUI render handler, while renderWorldDisplay builds a fresh one on each call. GUI drawing uses
 * GuiGraphics fills; world drawing appends coloured quads to one vertex buffer through a parallel
 * set of helpers.
 */
package com.torsavik.aeroengineering.content.client;

import com.torsavik.aeroengineering.content.blockentity.AirborneRadarBlockEntity;
import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
import com.torsavik.aeroengineering.content.engine.EngineMonitorEntry;
import com.torsavik.aeroengineering.content.engine.IEngineMonitorable;
import com.torsavik.aeroengineering.content.item.CoordinateFormItem;
import com.torsavik.aeroengineering.content.item.EngineMonitorHelmetItem;
import com.torsavik.aeroengineering.registry.ModItems;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.altitude_sensor.AltitudeSensorBlockEntity;
import dev.simulated_team.simulated.content.blocks.gimbal_sensor.GimbalSensorBlockEntity;
import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import dev.simulated_team.simulated.content.blocks.util.AbstractDirectionalAxisBlock;
import dev.simulated_team.simulated.content.blocks.velocity_sensor.VelocitySensorBlockEntity;
import dev.simulated_team.simulated.index.SimDataComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.joml.Matrix4f;
import org.joml.Vector3d;

/**
 * All members are static. The three mutable static fields below are written by clientTick and
 * clearSnapshot and read by render, so the overlay always shows whatever the last client tick
 * built.
 */
@EventBusSubscriber(modid = "aeroengineering", value = Dist.CLIENT)
public class EngineMonitorHelmetHud {
    /**
     * Colours are packed ARGB with alpha in the top byte; the dim flight colour has a partial
     * alpha of 0xAA, so it draws translucent where the others are opaque.
     */
    private static final int TITLE_COLOR = 0xFFFFFFFF;
    private static final int TEXT_COLOR = 0xFFD9ECFF;
    private static final int ERROR_COLOR = 0xFFFF7D7D;
    private static final int FLIGHT_HUD_COLOR = 0xFF64FF8A;
    private static final int FLIGHT_HUD_DIM_COLOR = 0xAA64FF8A;
    /**
     * The text sections are drawn under this scale, so their pixel coordinates and wrap width are
     * in scaled units: a 132-unit wrap ends up about 99 screen pixels wide.
     */
    private static final float HUD_SCALE = 0.75F;
    /**
     * Multiplied by the helmet's own flight HUD scale in createSnapshot; a helmet scale of 1.5
     * gives an effective scale of 1.0.
     */
    private static final float FLIGHT_HUD_BASE_SCALE = 0.6666667F;

    private static final int LINE_HEIGHT = 9;
    private static final int TEXT_HUD_MAX_WIDTH = 132;

    /**
     * On the screen horizon the horizon moves 12 pixels per degree of pitch, and the offset clamp
     * of 2160 equals 180 degrees times 12, so it only bounds the full pitch range.
     */
    private static final double PITCH_PIXELS_PER_DEGREE = 12.0;
    private static final int MAX_PITCH_OFFSET = 2160;
    /**
     * At level flight, a 5-degree rung sits 60 pixels from centre and fits inside this half
     * height, while a 10-degree rung at 120 pixels is already clipped.
     */
    private static final int PITCH_LADDER_HALF_HEIGHT = 82;
    /**
     * On the world display, at level flight a 10-degree rung lands at 63 pixels, inside the
     * 76-pixel ladder half height, while a 15-degree rung at about 95 pixels is skipped.
     */
    private static final double WORLD_PITCH_PIXELS_PER_DEGREE = 6.3;
    private static final int WORLD_PITCH_HORIZON_HALF_HEIGHT = 88;
    private static final int WORLD_PITCH_LADDER_HALF_HEIGHT = 76;
    /**
     * The nav circle radius in unscaled nav units; contacts and waypoints are placed radially by
     * distance, and anything at NAV_HUD_RANGE blocks or more sits pinned near the rim.
     */
    private static final int NAV_HUD_RADIUS = 43;
    private static final double NAV_HUD_RANGE = 500.0;
    /**
     * A contact at the edge of the 29-degree half angle used by the aim projection lands exactly
     * these many pixels from the reticle centre horizontally and vertically.
     */
    private static final int AIM_HUD_HALF_WIDTH = 150;
    private static final int AIM_HUD_HALF_HEIGHT = 140;
    /**
     * Blocks per display pixel: 220 pixels times 0.00395 is about 0.87 blocks wide and 260 pixels
     * about 1.03 blocks tall, and 110 pixels times the scale is about 0.435, so the plane origin's
     * X puts the centre column on the block centre.
     */
    private static final double HUD_DISPLAY_SCALE = 0.00395;
    private static final double HUD_DISPLAY_ORIGIN_X = -0.435;
    private static final double HUD_DISPLAY_ORIGIN_Y = 0.430;
    private static final double HUD_DISPLAY_PLANE_Z = 0.0;
    private static final int HUD_DISPLAY_WIDTH = 220;
    private static final int HUD_DISPLAY_HEIGHT = 260;
    private static final int HUD_DISPLAY_CENTER_X = 110;
    private static final int HUD_DISPLAY_CENTER_Y = 130;
    private static final float WORLD_NAV_HUD_SCALE = 0.58F;
    private static final int WORLD_COMBUSTOR_BAR_WIDTH = 26;
    private static final int WORLD_COMBUSTOR_BAR_HEIGHT = 6;
    private static final int AMMO_BAR_WIDTH = 72;
    private static final int AMMO_BAR_HEIGHT = 8;
    private static final int WORLD_AMMO_BAR_WIDTH = 42;
    private static final int WORLD_AMMO_BAR_HEIGHT = 7;
    private static final int SNAPSHOT_INTERVAL_TICKS = 1;
    /**
     * Twelve labels, one per 30 degrees, picked by heading divided by 30.
     */
    private static final String[] HEADING_LABELS = {
            "N", "03", "06", "E", "12", "15", "S", "21", "24", "W", "30", "33"
    };
    /**
     * Picked by the absolute pitch mark divided by 10, giving indices 0 to 18 for marks from -180
     * to 180; index 0 is never used because the zero rung is skipped.
     */
    private static final String[] PITCH_LABELS = {
            "", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160",
            "170", "180"
    };
    /**
     * The last snapshot built by clientTick; render copies this reference once per frame, so each
     * frame draws from a single consistent snapshot.
     */
    private static HudSnapshot snapshot = HudSnapshot.EMPTY;
    /**
     * The level the cached snapshot belongs to; a change of level resets the refresh countdown so
     * the new level is read at once.
     */
    private static Level snapshotLevel;
    private static int ticksUntilRefresh;

    /**
     * Rebuilds the cached overlay snapshot from the current player and level. Any missing
     * precondition (no player, no level, no helmet on the head) drops back to the empty snapshot,
     * so render draws nothing on the next frame.
     */
    public static void clientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        Level level = minecraft.level;
        if (player == null || level == null) {
            clearSnapshot();
            return;
        }

        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        // Only the helmet slot is checked; a monitoring helmet held in a hand does not keep the
        // overlay alive.
        if (!ModItems.ENGINE_MONITOR_HELMET.isIn(helmet)) {
            clearSnapshot();
            return;
        }

        if (snapshotLevel != level) {
            snapshotLevel = level;
            ticksUntilRefresh = 0;
        }

        // The countdown is only ever reset to zero in this class, so every call falls through and
        // rebuilds the snapshot.
        if (ticksUntilRefresh > 0) {
            ticksUntilRefresh--;
            return;
        }

        ticksUntilRefresh = 0;
        // Navigation is included and no display projection is given, so aim blips are projected
        // from the navigation source's position rather than from a display block.
        snapshot = createSnapshot(level, player, helmet, true, null);
    }

    /**
     * Resets all three shared fields together, so a later helmet equip starts from a fresh level
     * check and an immediate rebuild.
     */
    private static void clearSnapshot() {
        snapshot = HudSnapshot.EMPTY;
        snapshotLevel = null;
        ticksUntilRefresh = 0;
    }

    /**
     * GUI overlay pass: text sections first, in the top-left corner under HUD_SCALE, then the
     * flight instruments centred on the screen, then the launcher counts.
     */
    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        HudSnapshot current = snapshot;
        // visible() also counts combustor statuses, which this GUI pass never draws; they appear
        // only on the world display.
        if (!current.visible()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphics graphics = event.getGuiGraphics();
        Font font = minecraft.font;
        int x = 6;
        int y = 6;

        // The scale is pushed only around the text sections, so the flight HUD below is positioned
        // in unscaled GUI pixels.
        if (!current.sections().isEmpty()) {
            graphics.pose().pushPose();
            graphics.pose().scale(HUD_SCALE, HUD_SCALE, 1.0F);
            for (HudSection section : current.sections()) {
                // drawWrappedString returns the y below its last wrapped line, so titles and lines
                // stack without overlap; error sections draw both title and lines in the error
                // colour.
                y = drawWrappedString(graphics, font, section.title(), x, y, TEXT_HUD_MAX_WIDTH, section.error() ? ERROR_COLOR : TITLE_COLOR);
                for (Component line : section.lines()) {
                    y = drawWrappedString(graphics, font, line, x, y, TEXT_HUD_MAX_WIDTH, section.error() ? ERROR_COLOR : TEXT_COLOR);
                }
                // Leaves a 4-unit gap between sections.
                y += 4;
            }
            graphics.pose().popPose();
        }

        if (current.hasFlightData()) {
            renderFlightHud(graphics, font, minecraft.getWindow().getGuiScaledWidth(),
                    minecraft.getWindow().getGuiScaledHeight(), current.attitude(), current.altitude(),
                    current.speed(), current.navigation(), current.aimBlips(), current.flightHudScale(),
                    current.flightHudLayout());
        }

        // A loadout with zero total launchers is skipped, so the MSL bar never shows as an empty
        // 0/0 entry.
        if (current.launcherLoadout() != null && current.launcherLoadout().hasLaunchers()) {
            renderLauncherLoadout(graphics, font, current.launcherLoadout());
        }
    }

    /**
     * Builds an immutable snapshot from one helmet stack. Each enabled target adds a text section
     * or an error line, and may supply the first gimbal, altitude sensor, velocity sensor or nav
     * table, which wins for its kind. Radar contacts and launcher counts add up across all radars.
     * displayProjection is non-null only for the world display and switches aim blips to the
     * display plane projection.
     */
    private static HudSnapshot createSnapshot(Level level, Player player, ItemStack helmet, boolean includeNavigation,
                                              DisplayProjectionContext displayProjection) {
        UUID structureId = EngineMonitorHelmetItem.getStructureId(helmet);
        List<BlockPos> targets = EngineMonitorHelmetItem.getTargets(helmet);

        // A helmet not yet linked to a structure, or with no saved targets, yields the empty
        // snapshot and so hides the HUD.
        if (structureId == null || targets.isEmpty()) {
            return HudSnapshot.EMPTY;
        }

        // When the dynamic HUD is off, sensor blocks give no flight data, but text sections, radar
        // contacts, launchers and combustors are still gathered.
        boolean dynamicHudEnabled = EngineMonitorHelmetItem.isDynamicHudEnabled(helmet);
        List<HudSection> sections = new ArrayList<>();
        AttitudeData attitude = null;
        AltitudeData altitude = null;
        SpeedData speed = null;
        boolean velocityDirectionReversed = false;
        NavigationSource navigationSource = null;
        Vec3 fallbackNavigationPosition = null;
        List<AirborneRadarBlockEntity.RadarContact> radarContacts = new ArrayList<>();
        List<CombustorStatus> combustors = new ArrayList<>();
        LauncherLoadout launcherLoadout = null;

        for (BlockPos pos : targets) {
            if (!EngineMonitorHelmetItem.isTargetEnabled(helmet, pos)) {
                continue;
            }

            // A missing block entity is null and matches none of the instanceof tests, so it takes
            // the "missing" path below.
            BlockEntity blockEntity = level.getBlockEntity(pos);
            boolean hideLeftHud = EngineMonitorHelmetItem.shouldHideLeftHud(helmet, pos);
            // sectionTarget decides whether the block can contribute a text section; flightTarget
            // lets a pure sensor block pass even though it has no text to show.
            boolean sectionTarget = blockEntity instanceof IHaveGoggleInformation ||
                    blockEntity instanceof IEngineMonitorable || blockEntity instanceof NavTableBlockEntity;
            boolean flightTarget = dynamicHudEnabled && (blockEntity instanceof GimbalSensorBlockEntity ||
                    blockEntity instanceof AltitudeSensorBlockEntity ||
                    blockEntity instanceof VelocitySensorBlockEntity ||
                    includeNavigation && blockEntity instanceof NavTableBlockEntity);

            // A sensor that is not a section target still gets a "missing" line unless its left
            // HUD is hidden, and then goes on to feed the flight data.
            if (!sectionTarget) {
                if (!hideLeftHud) {
                    sections.add(HudSection.error(Component.translatable("hud.aeroengineering.monitor_helmet.missing",
                            shortPos(pos))));
                }
                if (!flightTarget) {
                    continue;
                }
            }

            SubLevel subLevel = Sable.HELPER.getContaining(level, pos);
            // The block must be inside a sub-level and that sub-level must be the helmet's linked
            // structure; otherwise it contributes nothing, and only section targets report the
            // mismatch.
            if (subLevel == null || !structureId.equals(subLevel.getUniqueId())) {
                if (sectionTarget && !hideLeftHud) {
                    sections.add(HudSection.error(Component.translatable(
                            "hud.aeroengineering.monitor_helmet.invalid_structure", shortPos(pos))));
                }
                continue;
            }

            if (sectionTarget && !hideLeftHud) {
                String customName = EngineMonitorHelmetItem.getTargetName(helmet, pos);
                // Title precedence: the helmet's custom name for this position, then the
                // monitorable's own display name, then the block's registered name.
                Component title = customName != null
                        ? Component.literal(customName)
                        : (blockEntity instanceof IEngineMonitorable m
                        ? m.getMonitorDisplayName()
                        : blockEntity.getBlockState().getBlock().getName());

                List<Component> lines = new ArrayList<>();
                // A null set means no filter, so every entry is shown; a non-null set keeps only
                // entries whose id it contains, and an empty set hides them all.
                Set<String> enabledEntryIds = EngineMonitorHelmetItem.getEnabledEntryIds(helmet, pos);

                if (blockEntity instanceof IEngineMonitorable monitorable) {
                    // Holding sneak is passed through as the detailed flag to both the monitor
                    // entries and the goggle tooltip.
                    for (EngineMonitorEntry entry : monitorable.getMonitorEntries(player.isShiftKeyDown())) {
                        if (enabledEntryIds != null && !enabledEntryIds.contains(entry.id()))
                            continue;
                        lines.add(entry.asLine());
                    }
                } else if (blockEntity instanceof IHaveGoggleInformation goggleInformation) {
                    goggleInformation.addToGoggleTooltip(lines, player.isShiftKeyDown());
                }

                // A section whose lines all got filtered out is dropped entirely, title included.
                if (!lines.isEmpty()) {
                    sections.add(new HudSection(title, List.copyOf(lines), false));
                }
            }

            if (blockEntity instanceof AirborneRadarBlockEntity radar) {
                // The first radar's centre, projected out of the sub-level into world space,
                // becomes the navigation position if no nav table supplies one.
                Vec3 radarPosition = Sable.HELPER.projectOutOfSubLevel(level, Vec3.atCenterOf(pos));
                if (fallbackNavigationPosition == null) {
                    fallbackNavigationPosition = radarPosition;
                }
                radarContacts.addAll(radar.getRadarContacts(level, subLevel));
                // Loadouts from every radar are summed; for two radars with 2/4 and 1/2 the total
                // shown is 3/6.
                launcherLoadout = LauncherLoadout.merge(launcherLoadout, radar.getLauncherLoadout());
            }

            if (blockEntity instanceof EngineCombustorBlockEntity combustor) {
                combustors.add(new CombustorStatus(combustor.isStartModeActive(), combustor.getRedstoneStrength()));
            }

            // The remaining steps read sensors and navigation only when the dynamic HUD is
            // enabled.
            if (!dynamicHudEnabled) {
                continue;
            }

            // Only the first gimbal sensor reached in target order sets the attitude; later
            // gimbals are ignored.
            if (attitude == null && blockEntity instanceof GimbalSensorBlockEntity gimbal) {
                AttitudeAngles sensorAngles = new AttitudeAngles(
                        Math.toDegrees(gimbal.getXAngle()), // pitch is X-axis gimbal rotation
                        Math.toDegrees(gimbal.getZAngle()) // roll is Z-axis gimbal rotation
                );
                AttitudeAngles poseAngles = getAttitudeAngles(subLevel.logicalPose());
                // Sensor angles are used only if either is above 0.05 degrees; a sensor reading
                // almost exactly level falls back to angles derived from the sub-level's
                // orientation.
                AttitudeAngles angles = hasAttitude(sensorAngles) ? sensorAngles : poseAngles;
                double pitch = angles.pitch();
                double roll = angles.roll();
                // The swap runs before the sign inversions, so an inverted pitch flag acts on the
                // value that was roll before the swap when both flags are set.
                if (EngineMonitorHelmetItem.shouldInvertAttitude(helmet, pos)) {
                    double swappedPitch = roll;
                    roll = pitch;
                    pitch = swappedPitch;
                }
                if (EngineMonitorHelmetItem.shouldInvertPitch(helmet, pos)) {
                    pitch = -pitch;
                }
                if (EngineMonitorHelmetItem.shouldInvertRoll(helmet, pos)) {
                    roll = -roll;
                }
                // Wrapping keeps both angles in the -180 to 180 range that the horizon drawing and
                // the pitch label index expect.
                pitch = Mth.wrapDegrees(pitch);
                roll = Mth.wrapDegrees(roll);
                attitude = new AttitudeData(pitch, roll, "ROLL " + formatSigned(roll), "PITCH " + formatSigned(pitch));
            }

            if (altitude == null && blockEntity instanceof AltitudeSensorBlockEntity altitudeSensor) {
                double value = altitudeSensor.getWorldHeight();
                // Altitude tape: 10-metre marks at 2.4 pixels per metre.
                altitude = new AltitudeData(value, createTapeData(value, 10.0, 2.4, "m"));
            }

            // Only the first velocity sensor is used. Heading is the world bearing of the sensor's
            // positive axis; a block state with no resolvable axis direction gives heading 0.
            if (speed == null && blockEntity instanceof VelocitySensorBlockEntity velocitySensor) {
                Direction positiveDirection = AbstractDirectionalAxisBlock.getDirectionOfAxis(velocitySensor.getBlockState());
                double heading = positiveDirection == null ? 0.0 : getHeading(subLevel.logicalPose(), positiveDirection);
                double velocity = velocitySensor.getAdjustedVelocity();
                boolean reversed = false;
                // A negative max speed setting flips the sign of the velocity and turns the
                // heading by 180 degrees; the helmet's invert flag below flips both again, so both
                // together cancel out. For example heading 30 becomes 210 after one flip.
                if (velocitySensor.getMaxSpeed() != null && velocitySensor.getMaxSpeed().getValue() < 0) {
                    velocity = -velocity;
                    heading = Mth.positiveModulo((float) (heading + 180.0), 360.0F);
                    reversed = !reversed;
                }
                if (EngineMonitorHelmetItem.shouldInvertVelocity(helmet, pos)) {
                    velocity = -velocity;
                    heading = Mth.positiveModulo((float) (heading + 180.0), 360.0F);
                    reversed = !reversed;
                }
                String headingText = formatHeading(heading);
                speed = new SpeedData(velocity, heading, headingText, "HDG " + headingText,
                        createTapeData(velocity, 5.0, 4.0, "m/s"));
                // Remembered so that aim blips on the world display are suppressed while the
                // sensed direction is reversed.
                velocityDirectionReversed = reversed;
            }

            // Only the first nav table is used. Its projected position is always kept, but a
            // waypoint is read only for a compass that has the sub-level tracker component or a
            // coordinate form with readable data.
            if (includeNavigation && navigationSource == null && blockEntity instanceof NavTableBlockEntity navTable) {
                Vec3 position = navTable.getProjectedSelfPos();
                ItemStack heldItem = navTable.getHeldItem();
                Vec3 waypoint = null;
                Double landingHeading = null;
                if (heldItem.is(Items.COMPASS) && heldItem.has(SimDataComponents.LODESTONE_COMPASS_SUBLEVEL_TRACKER)) {
                    waypoint = navTable.getTargetPosition(true);
                } else if (ModItems.COORDINATE_FORM.isIn(heldItem)) {
                    CoordinateFormItem.CoordinateData data = CoordinateFormItem.getData(heldItem);
                    if (data != null) {
                        waypoint = navTable.getTargetPosition(true);
                        // Only a coordinate form supplies a landing heading, which later draws the
                        // approach line on the nav circle.
                        landingHeading = (double) data.headingDegrees();
                    }
                }
                navigationSource = new NavigationSource(position, waypoint, landingHeading, List.of());
            }
        }

        // Radar contacts are attached to whichever position is known, the nav table's first and
        // otherwise the first radar's, so radar blips can appear without any nav table.
        if (!radarContacts.isEmpty()) {
            Vec3 position = navigationSource != null ? navigationSource.position() : fallbackNavigationPosition;
            if (position != null) {
                navigationSource = new NavigationSource(position, navigationSource == null ? null : navigationSource.waypoint(),
                        navigationSource == null ? null : navigationSource.landingHeading(), List.copyOf(radarContacts));
            }
        } else if (navigationSource != null) {
            navigationSource = new NavigationSource(navigationSource.position(), navigationSource.waypoint(),
                    navigationSource.landingHeading(), List.of());
        }
        // Navigation data needs the dynamic HUD, the include flag and some position; without a
        // velocity sensor the nav circle is drawn with heading 0, so up is north.
        NavigationData navigation = dynamicHudEnabled && includeNavigation && navigationSource != null
                ? createNavigationData(navigationSource, speed == null ? 0.0 : speed.heading())
                : null;
        List<AimBlip> aimBlips = List.of();
        // Aim blips also fall back to heading 0 and pitch 0 when those sensors are absent. The
        // cone filter runs from the nav or radar position, or from the display block's centre when
        // drawing on a display.
        if (dynamicHudEnabled && navigationSource != null) {
            double heading = speed == null ? 0.0 : speed.heading();
            double pitch = attitude == null ? 0.0 : attitude.pitch();
            Vec3 aimOrigin = displayProjection == null
                    ? navigationSource.position()
                    : Sable.HELPER.projectOutOfSubLevel(level, Vec3.atCenterOf(displayProjection.displayPos()));
            List<AirborneRadarBlockEntity.RadarContact> forwardContacts = filterForwardAimContacts(
                    navigationSource.radarContacts(), aimOrigin, heading, pitch);

            if (displayProjection != null) {
                // On a display, contacts are first projected through the display plane; while the
                // direction is reversed no blips are produced at all.
                aimBlips = velocityDirectionReversed
                        ? List.of()
                        : createDisplayAimBlips(forwardContacts, displayProjection);
                // If the plane projection finds nothing, the plain cone projection is tried from
                // the display's centre instead.
                if (aimBlips.isEmpty() && !velocityDirectionReversed) {
                    Vec3 displayOrigin = Sable.HELPER.projectOutOfSubLevel(level,
                            Vec3.atCenterOf(displayProjection.displayPos()));
                    aimBlips = createAimBlips(forwardContacts, displayOrigin, heading, pitch);
                }
            } else {
                aimBlips = createAimBlips(forwardContacts, aimOrigin, heading, pitch);
            }
        }
        
        float flightHudScale = FLIGHT_HUD_BASE_SCALE * EngineMonitorHelmetItem.getFlightHudScale(helmet);
        // Layout and scale are taken from the helmet each build, so edits to the saved layout show
        // up on the next snapshot.
        CompoundTag flightHudLayout = EngineMonitorHelmetItem.getFlightHudLayout(helmet);
        
        return new HudSnapshot(List.copyOf(sections), attitude, altitude, speed, navigation, aimBlips,
                flightHudScale, flightHudLayout, List.copyOf(combustors), launcherLoadout);
    }

    /**
     * Treats both angles within 0.05 degrees of zero as no reading, which sends createSnapshot to
     * the pose-derived angles.
     */
    private static boolean hasAttitude(AttitudeAngles angles) {
        return Math.abs(angles.pitch()) > 0.05 || Math.abs(angles.roll()) > 0.05;
    }

    /**
     * Same as the full overload without a display projection, so aim blips use the cone projection
     * from the navigation position.
     */
    public static void renderWorldDisplay(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Level level,
                                          Player player, ItemStack helmetDataStack) {
        renderWorldDisplay(poseStack, buffer, packedLight, level, player, helmetDataStack, null);
    }

    public static void renderWorldDisplay(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Level level,
                                          Player player, ItemStack helmetDataStack,
                                          DisplayProjectionContext displayProjection) {
        // No cache is used here: each world display call builds its own snapshot from the given
        // helmet data stack.
        HudSnapshot current = createSnapshot(level, player, helmetDataStack, true, displayProjection);
        if (!current.visible()) {
            // An empty snapshot shows a single translated message instead of the instruments.
            drawWorldString(poseStack, buffer, packedLight,
                    Component.translatable("hud.aeroengineering.hud_display.empty"), 8, 102, FLIGHT_HUD_COLOR);
            return;
        }
        
        renderWorldFlightInstruments(poseStack, buffer, packedLight, current);
    }
    
    /**
     * Draws every flight instrument onto the display. Shape helpers append quads to one Tesselator
     * buffer through the pose matrix, while text goes straight to the MultiBufferSource. The
     * buffer is uploaded once at the end, so every shape must be added before that call.
     */
    private static void renderWorldFlightInstruments(PoseStack poseStack, MultiBufferSource buffer, int packedLight, HudSnapshot current) {
        var tesselator = Tesselator.getInstance();
        // The buffer is position-plus-colour quads only, matching the position-colour shader bound
        // before upload.
        BufferBuilder builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        VertexConsumer consumer = builder;
        var matrix = poseStack.last().pose();
        
        int centerX = HUD_DISPLAY_CENTER_X;
        int centerY = HUD_DISPLAY_CENTER_Y;
        // The fixed centre cross is always added, so the buffer is never empty when it is built at
        // the end.
        drawWorldLine(matrix, consumer, centerX - 8, centerY, centerX + 8, centerY, FLIGHT_HUD_COLOR);
        drawWorldLine(matrix, consumer, centerX, centerY - 8, centerX, centerY + 8, FLIGHT_HUD_COLOR);
        if (current.attitude() != null) {
            poseStack.pushPose();
            poseStack.translate(centerX, centerY, 0.0F);
            // The roll rotation is pushed on the pose stack so the horizon lines and the rung
            // labels drawn through the same stack both turn with it.
            poseStack.mulPose(Axis.ZP.rotationDegrees((float) -current.attitude().roll()));
            Matrix4f attitudeMatrix = poseStack.last().pose();

            // Positive pitch moves the horizon down: 10 degrees gives a horizon at 63 pixels below
            // centre.
            int horizonY = (int) Math.round(current.attitude().pitch() * WORLD_PITCH_PIXELS_PER_DEGREE);
            // The horizon is drawn only within its own window, but the rungs below are still
            // placed relative to it even when it is off-window.
            if (horizonY >= -WORLD_PITCH_HORIZON_HALF_HEIGHT && horizonY <= WORLD_PITCH_HORIZON_HALF_HEIGHT) {
                drawWorldLine(attitudeMatrix, consumer, -72, horizonY, -18, horizonY, FLIGHT_HUD_COLOR);
                drawWorldLine(attitudeMatrix, consumer, 18, horizonY, 72, horizonY, FLIGHT_HUD_COLOR);
                drawWorldLine(attitudeMatrix, consumer, -38, horizonY + 10, -16, horizonY + 10, FLIGHT_HUD_DIM_COLOR);
                drawWorldLine(attitudeMatrix, consumer, 16, horizonY + 10, 38, horizonY + 10, FLIGHT_HUD_DIM_COLOR);
            }

            for (int pitchMark = -180; pitchMark <= 180; pitchMark += 5) {
                if (pitchMark == 0) {
                    continue;
                }
                // A rung's height is measured from the horizon, so at pitch 10 the +10 rung lands
                // on the centre line.
                int y = horizonY - (int) Math.round(pitchMark * WORLD_PITCH_PIXELS_PER_DEGREE);
                if (y < -WORLD_PITCH_LADDER_HALF_HEIGHT || y > WORLD_PITCH_LADDER_HALF_HEIGHT) {
                    continue;
                }

                int length = 24;
                drawWorldDashedHorizontalLine(attitudeMatrix, consumer, -length, -5, y, FLIGHT_HUD_DIM_COLOR);
                drawWorldDashedHorizontalLine(attitudeMatrix, consumer, 5, length, y, FLIGHT_HUD_DIM_COLOR);

                if (pitchMark % 10 == 0) {
                    // World labels use the absolute number directly rather than the label table,
                    // and are drawn through the rotated pose so they roll with the ladder.
                    String label = Integer.toString(Math.abs(pitchMark));
                    drawWorldCenteredStringScaled(poseStack, buffer, packedLight, label, -length - 12, y - 4,
                            FLIGHT_HUD_COLOR, 0.72F);
                }
            }

            // Drawing after the pop puts the wing markers, roll pointer and roll text in the
            // unrotated display frame, so they stay fixed while the ladder turns.
            poseStack.popPose();
            drawWorldLine(matrix, consumer, centerX - 54, centerY, centerX - 16, centerY, FLIGHT_HUD_COLOR);
            drawWorldLine(matrix, consumer, centerX + 16, centerY, centerX + 54, centerY, FLIGHT_HUD_COLOR);
            drawWorldLine(matrix, consumer, centerX - 16, centerY, centerX - 16, centerY + 7, FLIGHT_HUD_COLOR);
            drawWorldLine(matrix, consumer, centerX + 16, centerY, centerX + 16, centerY + 7, FLIGHT_HUD_COLOR);

            drawWorldLine(matrix, consumer, centerX - 28, centerY - 62, centerX + 28, centerY - 62, FLIGHT_HUD_COLOR);
            drawWorldLine(matrix, consumer, centerX, centerY - 62, centerX, centerY - 52, FLIGHT_HUD_COLOR);
            drawWorldCenteredString(poseStack, buffer, packedLight, current.attitude().rollText(), centerX, centerY + 70, FLIGHT_HUD_COLOR);
        }

        if (current.speed() != null) {
            // The heading tape sits 82 pixels above centre and the speed tape 65 pixels left of
            // it; both need a velocity sensor.
            renderWorldHeadingTape(matrix, consumer, poseStack, buffer, packedLight, current.speed(), centerX, centerY - 82);
            renderWorldVerticalTape(matrix, consumer, poseStack, buffer, packedLight, 45, centerY, current.speed().tape(), false);
        }

        if (current.altitude() != null) {
            renderWorldVerticalTape(matrix, consumer, poseStack, buffer, packedLight, 175, centerY, current.altitude().tape(), true);
        }

        renderWorldAimReticle(matrix, consumer, poseStack, buffer, packedLight, current.aimBlips(), centerX, centerY);

        // Only the navigation element's visibility flag is honoured here; layout offsets and
        // scales apply to the screen overlay alone.
        if (current.navigation() != null && isElementVisible(current.flightHudLayout(), "navigation")) {
            renderWorldNavigationHud(poseStack, buffer, packedLight, consumer, current.navigation());
        }

        renderWorldLauncherLoadout(poseStack, buffer, packedLight, consumer, current.launcherLoadout());
        renderWorldCombustorStatus(poseStack, buffer, packedLight, consumer, current.combustors());

        // Blending is on so the translucent dim colour and box fills mix with the display behind;
        // culling is off so quads show whichever way they wind, and it is turned back on after the
        // draw.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferUploader.drawWithShader(builder.buildOrThrow());
        RenderSystem.enableCull();
    }

    /**
     * Draws the nav circle in the display's lower right. It is translated to its centre and scaled
     * by WORLD_NAV_HUD_SCALE, so all coordinates are unscaled nav units around the origin.
     */
    private static void renderWorldNavigationHud(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                                 VertexConsumer consumer, NavigationData navigation) {
        int radius = NAV_HUD_RADIUS;
        int centerX = 185;
        int centerY = 190;
        poseStack.pushPose();
        poseStack.translate(centerX, centerY, 0.0F);
        poseStack.scale(WORLD_NAV_HUD_SCALE, WORLD_NAV_HUD_SCALE, 1.0F);
        Matrix4f matrix = poseStack.last().pose();
        drawWorldCircle(matrix, consumer, 0, 0, radius, FLIGHT_HUD_COLOR);

        // Bearings are drawn relative to the current heading, so the circle is heading-up.
        // Cardinals get 6-unit bright ticks and the rest 3-unit dim ones.
        for (int bearing = 0; bearing < 360; bearing += 30) {
            double relative = Math.toRadians(shortestAngleDiff(bearing, navigation.heading()));
            int outerX = (int) Math.round(Math.sin(relative) * radius);
            int outerY = -(int) Math.round(Math.cos(relative) * radius);
            int tickLength = bearing % 90 == 0 ? 6 : 3;
            int innerX = (int) Math.round(Math.sin(relative) * (radius - tickLength));
            int innerY = -(int) Math.round(Math.cos(relative) * (radius - tickLength));
            drawWorldSegment(matrix, consumer, innerX, innerY, outerX, outerY,
                    bearing % 90 == 0 ? FLIGHT_HUD_COLOR : FLIGHT_HUD_DIM_COLOR);
        }

        for (RadarBlip blip : navigation.radarBlips()) {
            drawWorldRect(matrix, consumer, blip.x() - 1, blip.y() - 1, blip.x() + 2, blip.y() + 2,
                    FLIGHT_HUD_DIM_COLOR);
        }

        // Four segments form the ownship arrow pointing up at the circle's centre.
        drawWorldSegment(matrix, consumer, 0, -6, -4, 5, FLIGHT_HUD_COLOR);
        drawWorldSegment(matrix, consumer, 0, -6, 4, 5, FLIGHT_HUD_COLOR);
        drawWorldSegment(matrix, consumer, -4, 5, 0, 2, FLIGHT_HUD_COLOR);
        drawWorldSegment(matrix, consumer, 4, 5, 0, 2, FLIGHT_HUD_COLOR);

        if (navigation.hasWaypoint()) {
            int targetX = navigation.targetOffsetX();
            int targetY = navigation.targetOffsetY();
            drawWorldCircle(matrix, consumer, targetX, targetY, 3, FLIGHT_HUD_COLOR);
            drawWorldLine(matrix, consumer, targetX - 5, targetY, targetX + 5, targetY, FLIGHT_HUD_COLOR);
            drawWorldLine(matrix, consumer, targetX, targetY - 5, targetX, targetY + 5, FLIGHT_HUD_COLOR);
            // A dashed line runs from the ownship to the waypoint; a landing heading adds a solid
            // line along the heading and a dotted one along its reciprocal, both ending at the
            // circle edge.
            drawWorldDashedSegment(matrix, consumer, 0, 0, targetX, targetY, FLIGHT_HUD_DIM_COLOR);
            if (navigation.hasLandingHeading()) {
                drawWorldSegment(matrix, consumer, targetX, targetY, targetX + navigation.headingOffsetX(),
                        targetY + navigation.headingOffsetY(), FLIGHT_HUD_COLOR);
                drawWorldDottedSegment(matrix, consumer, targetX, targetY, targetX + navigation.oppositeOffsetX(),
                        targetY + navigation.oppositeOffsetY(), FLIGHT_HUD_DIM_COLOR);
            }
        }

        for (int bearing = 0; bearing < 360; bearing += 90) {
            double relative = Math.toRadians(shortestAngleDiff(bearing, navigation.heading()));
            int labelX = (int) Math.round(Math.sin(relative) * (radius + 7));
            // Labels sit 7 units outside the rim and 3 units higher to centre the glyphs
            // vertically.
            int labelY = -(int) Math.round(Math.cos(relative) * (radius + 7)) - 3;
            drawWorldCenteredStringScaled(poseStack, buffer, packedLight, headingLabel(bearing), labelX, labelY,
                    FLIGHT_HUD_COLOR, 0.85F);
        }
        // The world display shows the target or radar text but not the position readout that the
        // screen overlay prints.
        drawWorldCenteredStringScaled(poseStack, buffer, packedLight, navigation.targetText(), 0, radius + 16,
                FLIGHT_HUD_COLOR, 0.78F);
        if (navigation.hasWaypoint()) {
            drawWorldCenteredStringScaled(poseStack, buffer, packedLight, navigation.approachText(), 0, radius + 26,
                    FLIGHT_HUD_COLOR, 0.72F);
        }
        poseStack.popPose();
    }

    /**
     * Stacks one row per combustor upward from the display bottom, each with a start-mode bar and
     * a power bar. Once a row would start above y 150 the rest collapse into a "+N" count; with
     * nine combustors, rows E1 to E6 are drawn and then "+3".
     */
    private static void renderWorldCombustorStatus(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                                   VertexConsumer consumer, List<CombustorStatus> combustors) {
        if (combustors.isEmpty()) {
            return;
        }

        int baseX = 2;
        int baseY = 227;
        int rowHeight = 14;
        // Tracks the topmost row drawn so the S and P column headers can be put 9 pixels above it;
        // the sentinel means no row was drawn.
        int labelY = Integer.MIN_VALUE;
        for (int i = 0; i < combustors.size(); i++) {
            CombustorStatus combustor = combustors.get(i);
            int y = baseY - i * rowHeight;
            if (y < 150) {
                poseStack.pushPose();
                poseStack.translate(baseX, y, 0.0F);
                drawWorldString(poseStack, buffer, packedLight, "+" + (combustors.size() - i), 0, 1, FLIGHT_HUD_COLOR);
                poseStack.popPose();
                break;
            }

            poseStack.pushPose();
            poseStack.translate(baseX, y, 0.0F);
            Matrix4f matrix = poseStack.last().pose();
            String label = "E" + (i + 1);
            drawWorldString(poseStack, buffer, packedLight, label, 0, -1, FLIGHT_HUD_COLOR);
            // The start bar is either full or empty; the power bar is the strength divided by 15,
            // and renderWorldStatusBar clamps it to 0 to 1.
            renderWorldStatusBar(matrix, consumer, 16, 0, WORLD_COMBUSTOR_BAR_WIDTH, WORLD_COMBUSTOR_BAR_HEIGHT,
                    combustor.running() ? 1.0F : 0.0F);
            renderWorldStatusBar(matrix, consumer, 48, 0, WORLD_COMBUSTOR_BAR_WIDTH, WORLD_COMBUSTOR_BAR_HEIGHT,
                    combustor.power() / 15.0F);
            poseStack.popPose();
            labelY = y;
        }

        if (labelY != Integer.MIN_VALUE) {
            poseStack.pushPose();
            poseStack.translate(baseX, labelY, 0.0F);
            drawWorldString(poseStack, buffer, packedLight, "S", 17, -9, FLIGHT_HUD_COLOR);
            drawWorldString(poseStack, buffer, packedLight, "P", 49, -9, FLIGHT_HUD_COLOR);
            poseStack.popPose();
        }
    }

    /**
     * Draws the summed missile count in the display's top-left corner as a label, a fill bar and a
     * ready/total text.
     */
    private static void renderWorldLauncherLoadout(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                                   VertexConsumer consumer, LauncherLoadout loadout) {
        if (loadout == null || !loadout.hasLaunchers()) {
            return;
        }

        int baseX = 4;
        int baseY = 8;
        poseStack.pushPose();
        poseStack.translate(baseX, baseY, 0.0F);
        Matrix4f matrix = poseStack.last().pose();
        drawWorldString(poseStack, buffer, packedLight, "MSL", 0, -1, FLIGHT_HUD_COLOR);
        renderWorldStatusBar(matrix, consumer, 22, 0, WORLD_AMMO_BAR_WIDTH, WORLD_AMMO_BAR_HEIGHT,
                loadout.fillRatio());
        drawWorldString(poseStack, buffer, packedLight, loadout.text(), 70, -1, FLIGHT_HUD_COLOR);
        poseStack.popPose();
    }

    /**
     * A one-pixel outline with a dim fill inside it; the fill never touches the border.
     */
    private static void renderWorldStatusBar(Matrix4f matrix, VertexConsumer consumer, int x, int y,
                                             int width, int height, float fill) {
        drawWorldLine(matrix, consumer, x, y, x + width, y, FLIGHT_HUD_COLOR);
        drawWorldLine(matrix, consumer, x, y + height, x + width, y + height, FLIGHT_HUD_COLOR);
        drawWorldLine(matrix, consumer, x, y, x, y + height, FLIGHT_HUD_COLOR);
        drawWorldLine(matrix, consumer, x + width, y, x + width, y + height, FLIGHT_HUD_COLOR);

        // The fill spans at most width minus two so it stays inside the side borders: a 26-wide
        // bar at half fill gives 12 pixels.
        int fillWidth = Math.round(Mth.clamp(fill, 0.0F, 1.0F) * (width - 2));
        if (fillWidth > 0) {
            drawWorldRect(matrix, consumer, x + 1, y + 1, x + 1 + fillWidth, y + height,
                    FLIGHT_HUD_DIM_COLOR);
        }
    }

    /**
     * A one-pixel-per-degree heading tape, 76 pixels each side of centre, with the current heading
     * in a boxed readout above it.
     */
    private static void renderWorldHeadingTape(Matrix4f matrix, VertexConsumer consumer, PoseStack poseStack,
                                               MultiBufferSource buffer, int packedLight, SpeedData speed,
                                               int centerX, int y) {
        int left = centerX - 76;
        int right = centerX + 76;
        drawWorldLine(matrix, consumer, left, y, right, y, FLIGHT_HUD_DIM_COLOR);

        double pixelsPerDegree = 1.0;
        // Marks are snapped to 15-degree steps around the heading; for heading 47 the base is 45,
        // so marks run from -30 to 120.
        int baseHeading = (int) Math.floor(speed.heading() / 15.0) * 15;
        for (int mark = baseHeading - 75; mark <= baseHeading + 75; mark += 15) {
            double normalizedMark = Mth.positiveModulo(mark, 360);
            // Raw marks can be negative or above 360, so they are normalised first and then placed
            // by their signed shortest difference from the heading.
            int x = centerX + (int) Math.round(shortestAngleDiff(normalizedMark, speed.heading()) * pixelsPerDegree);
            if (x < left || x > right) {
                continue;
            }

            // Java's remainder keeps negative multiples of 30 at zero, so marks like -30 still
            // count as major.
            boolean major = mark % 30 == 0;
            drawWorldLine(matrix, consumer, x, y - (major ? 10 : 6), x, y, major ? FLIGHT_HUD_COLOR : FLIGHT_HUD_DIM_COLOR);
            if (major) {
                drawWorldCenteredString(poseStack, buffer, packedLight, headingLabel(normalizedMark), x, y + 5,
                        FLIGHT_HUD_COLOR);
            }
        }

        drawWorldBox(matrix, consumer, centerX - 20, y - 28, centerX + 20, y - 12, FLIGHT_HUD_COLOR, 0x66001008);
        drawWorldCenteredString(poseStack, buffer, packedLight, speed.headingText(), centerX, y - 23, FLIGHT_HUD_COLOR);
    }

    /**
     * A vertical tape reduced to tick lines plus a boxed value; rightSide puts ticks and box to
     * the right of x. Marks from createTapeData span 70 pixels each side, but only those within 42
     * are drawn here.
     */
    private static void renderWorldVerticalTape(Matrix4f matrix, VertexConsumer consumer, PoseStack poseStack,
                                                MultiBufferSource buffer, int packedLight, int x, int centerY,
                                                TapeData tape, boolean rightSide) {
        int top = centerY - 42;
        int bottom = centerY + 42;

        for (TapeMark mark : tape.marks()) {
            int y = centerY + mark.y();
            if (y < top || y > bottom) {
                continue;
            }

            int tickStart = rightSide ? x + 5 : x - 17;
            int tickEnd = rightSide ? x + 17 : x - 5;
            drawWorldLine(matrix, consumer, tickStart, y, tickEnd, y, FLIGHT_HUD_DIM_COLOR);
        }

        // The value box extends right of x on the right side and left of x otherwise, with an
        // 8-pixel pointer toward the tape.
        int boxLeft = rightSide ? x + 9 : x - 49;
        int boxRight = rightSide ? x + 61 : x + 3;
        drawWorldBox(matrix, consumer, boxLeft, centerY - 8, boxRight, centerY + 9, FLIGHT_HUD_COLOR, 0x66001008);
        drawWorldLine(matrix, consumer, rightSide ? boxLeft : boxRight, centerY,
                rightSide ? boxLeft - 8 : boxRight + 8, centerY, FLIGHT_HUD_COLOR);
        drawWorldCenteredString(poseStack, buffer, packedLight, tape.valueText(), (boxLeft + boxRight) / 2, centerY - 4,
                FLIGHT_HUD_COLOR);
    }

    /**
     * Draws the fixed centre circle and one bracket per aim blip, with a triangle for tracked and
     * a circle for confirmed contacts; blip offsets are relative to the centre.
     */
    private static void renderWorldAimReticle(Matrix4f matrix, VertexConsumer consumer, PoseStack poseStack,
                                              MultiBufferSource buffer, int packedLight, List<AimBlip> aimBlips,
                                              int centerX, int centerY) {
        drawWorldCircle(matrix, consumer, centerX, centerY, 4, FLIGHT_HUD_COLOR);
        for (AimBlip blip : aimBlips) {
            // Contacts closer than 120 draw in the full colour; farther ones use the dim colour.
            int color = blip.distance() < 120.0 ? FLIGHT_HUD_COLOR : FLIGHT_HUD_DIM_COLOR;
            drawWorldCornerBox(matrix, consumer, centerX + blip.x(), centerY + blip.y(), 8, 3, color);
            if (blip.lockState() == AirborneRadarBlockEntity.RadarLockState.TRACKED) {
                drawWorldTriangle(matrix, consumer, centerX + blip.x(), centerY + blip.y(), 5, color);
            } else if (blip.lockState() == AirborneRadarBlockEntity.RadarLockState.CONFIRMED) {
                drawWorldCircle(matrix, consumer, centerX + blip.x(), centerY + blip.y(), 5, color);
            }
            // A blip within 5 pixels of the centre on both axes prints LOCK below the reticle.
            if (Math.abs(blip.x()) <= 5 && Math.abs(blip.y()) <= 5) {
                drawWorldCenteredString(poseStack, buffer, packedLight, "LOCK", centerX, centerY + 38, FLIGHT_HUD_COLOR);
            }
        }
    }

    /**
     * The fill is drawn first and the border after, so the border quads come later in the buffer.
     */
    private static void drawWorldBox(Matrix4f matrix, VertexConsumer consumer, int left, int top, int right, int bottom,
                                     int borderColor, int fillColor) {
        drawWorldRect(matrix, consumer, left, top, right, bottom, fillColor);
        drawWorldLine(matrix, consumer, left, top, right, top, borderColor);
        drawWorldLine(matrix, consumer, left, bottom, right, bottom, borderColor);
        drawWorldLine(matrix, consumer, left, top, left, bottom, borderColor);
        drawWorldLine(matrix, consumer, right, top, right, bottom, borderColor);
    }

    /**
     * Axis-aligned lines become a single rectangle that includes both end pixels; other lines fall
     * back to per-pixel stepping.
     */
    private static void drawWorldLine(Matrix4f matrix, VertexConsumer consumer, int x1, int y1, int x2, int y2, int color) {
        if (x1 == x2) {
            drawWorldRect(matrix, consumer, x1, Math.min(y1, y2), x1 + 1, Math.max(y1, y2) + 1, color);
        } else if (y1 == y2) {
            drawWorldRect(matrix, consumer, Math.min(x1, x2), y1, Math.max(x1, x2) + 1, y1 + 1, color);
        } else {
            drawWorldSegment(matrix, consumer, x1, y1, x2, y2, color);
        }
    }

    /**
     * Bresenham line stepping with one 1x1 quad per pixel, endpoints included; x1 and y1 are
     * advanced in place until they reach the end point.
     */
    private static void drawWorldSegment(Matrix4f matrix, VertexConsumer consumer, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int stepX = x1 < x2 ? 1 : -1;
        int stepY = y1 < y2 ? 1 : -1;
        int error = dx - dy;

        while (true) {
            drawWorldRect(matrix, consumer, x1, y1, x1 + 1, y1 + 1, color);
            if (x1 == x2 && y1 == y2) {
                break;
            }
            int doubledError = 2 * error;
            if (doubledError > -dy) {
                error -= dy;
                x1 += stepX;
            }
            if (doubledError < dx) {
                error += dx;
                y1 += stepY;
            }
        }
    }

    /**
     * Approximates the circle with chords; the count is at least 24, and a radius-43 circle uses
     * 86. The last chord ends at angle 2 pi, closing back to the start point.
     */
    private static void drawWorldCircle(Matrix4f matrix, VertexConsumer consumer, int centerX, int centerY, int radius, int color) {
        int segments = Math.max(24, radius * 2);
        int previousX = centerX + radius;
        int previousY = centerY;
        for (int segment = 1; segment <= segments; segment++) {
            double angle = (Math.PI * 2.0) * segment / segments;
            int x = centerX + (int) Math.round(Math.cos(angle) * radius);
            int y = centerY + (int) Math.round(Math.sin(angle) * radius);
            drawWorldSegment(matrix, consumer, previousX, previousY, x, y, color);
            previousX = x;
            previousY = y;
        }
    }

    /**
     * An upward-pointing triangle whose base and apex lie radius pixels from the centre.
     */
    private static void drawWorldTriangle(Matrix4f matrix, VertexConsumer consumer, int centerX, int centerY, int radius, int color) {
        int topY = centerY - radius;
        int leftX = centerX - radius;
        int rightX = centerX + radius;
        int bottomY = centerY + radius;
        drawWorldSegment(matrix, consumer, centerX, topY, leftX, bottomY, color);
        drawWorldSegment(matrix, consumer, leftX, bottomY, rightX, bottomY, color);
        drawWorldSegment(matrix, consumer, rightX, bottomY, centerX, topY, color);
    }

    /**
     * Draws only the corners of a square: two cornerLength arms at each of the four corners.
     */
    private static void drawWorldCornerBox(Matrix4f matrix, VertexConsumer consumer, int centerX, int centerY,
                                           int halfSize, int cornerLength, int color) {
        int left = centerX - halfSize;
        int right = centerX + halfSize;
        int top = centerY - halfSize;
        int bottom = centerY + halfSize;
        drawWorldLine(matrix, consumer, left, top, left + cornerLength, top, color);
        drawWorldLine(matrix, consumer, left, top, left, top + cornerLength, color);
        drawWorldLine(matrix, consumer, right - cornerLength, top, right, top, color);
        drawWorldLine(matrix, consumer, right, top, right, top + cornerLength, color);
        drawWorldLine(matrix, consumer, left, bottom, left + cornerLength, bottom, color);
        drawWorldLine(matrix, consumer, left, bottom - cornerLength, left, bottom, color);
        drawWorldLine(matrix, consumer, right - cornerLength, bottom, right, bottom, color);
        drawWorldLine(matrix, consumer, right, bottom - cornerLength, right, bottom, color);
    }

    /**
     * Dashes are 3 pixels long every 6, clipped at end: from -24 to -5 this draws dashes starting
     * at -24, -18, -12 and -6, the last only 2 pixels long.
     */
    private static void drawWorldDashedHorizontalLine(Matrix4f matrix, VertexConsumer consumer, int x1, int x2, int y, int color) {
        int start = Math.min(x1, x2);
        int end = Math.max(x1, x2);
        for (int x = start; x <= end; x += 6) {
            drawWorldRect(matrix, consumer, x, y, Math.min(x + 3, end + 1), y + 1, color);
        }
    }

    /**
     * Walks the longer axis one pixel per step, drawing two steps and skipping two. A zero-length
     * segment draws nothing.
     */
    private static void drawWorldDashedSegment(Matrix4f matrix, VertexConsumer consumer, int x1, int y1, int x2, int y2, int color) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) {
            return;
        }
        for (int step = 0; step <= steps; step++) {
            if ((step / 2) % 2 != 0) {
                continue;
            }
            int x = (int) Math.round(x1 + (x2 - x1) * (step / (double) steps));
            int y = (int) Math.round(y1 + (y2 - y1) * (step / (double) steps));
            drawWorldRect(matrix, consumer, x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Puts one pixel every fourth step along the longer axis; a zero-length segment draws nothing.
     */
    private static void drawWorldDottedSegment(Matrix4f matrix, VertexConsumer consumer, int x1, int y1, int x2, int y2, int color) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) {
            return;
        }
        for (int step = 0; step <= steps; step += 4) {
            int x = (int) Math.round(x1 + (x2 - x1) * (step / (double) steps));
            int y = (int) Math.round(y1 + (y2 - y1) * (step / (double) steps));
            drawWorldRect(matrix, consumer, x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Appends one quad for the half-open rectangle; zero or negative sizes add nothing.
     */
    private static void drawWorldRect(Matrix4f matrix, VertexConsumer consumer, int left, int top, int right, int bottom, int color) {
        if (right <= left || bottom <= top) {
            return;
        }
        // The unsigned shift keeps alpha in 0 to 255 even when the colour int is negative, as
        // every opaque colour here is.
        int alpha = color >>> 24;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        consumer.addVertex(matrix, left, bottom, 0.0F).setColor(red, green, blue, alpha);
        consumer.addVertex(matrix, right, bottom, 0.0F).setColor(red, green, blue, alpha);
        consumer.addVertex(matrix, right, top, 0.0F).setColor(red, green, blue, alpha);
        consumer.addVertex(matrix, left, top, 0.0F).setColor(red, green, blue, alpha);
    }

    /**
     * Centring uses integer division of the text width, so odd widths shift half a pixel left.
     */
    private static void drawWorldCenteredString(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                                String text, int x, int y, int color) {
        Font font = Minecraft.getInstance().font;
        drawWorldString(poseStack, buffer, packedLight, text, x - font.width(text) / 2, y, color);
    }

    /**
     * Translating and scaling before drawing lets the text scale around its own anchor rather than
     * the display origin.
     */
    private static void drawWorldCenteredStringScaled(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                                      String text, int x, int y, int color, float scale) {
        Font font = Minecraft.getInstance().font;
        poseStack.pushPose();
        poseStack.translate(x, y, 0.0F);
        poseStack.scale(scale, scale, 1.0F);
        drawWorldString(poseStack, buffer, packedLight, text, -font.width(text) / 2, 0, color);
        poseStack.popPose();
    }

    /**
     * Wraps text to maxWidth and stops as soon as y passes HUD_DISPLAY_HEIGHT minus 50, that is
     * 210, returning the y reached.
     */
    private static int drawWorldWrappedString(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                              Component text, int x, int y, int maxWidth, int color) {
        Font font = Minecraft.getInstance().font;
        for (FormattedCharSequence line : font.split(text, maxWidth)) {
            font.drawInBatch(line, x, y, color, false, poseStack.last().pose(), buffer,
                    Font.DisplayMode.NORMAL, 0, packedLight);
            y += LINE_HEIGHT;
            if (y > HUD_DISPLAY_HEIGHT - 50) {
                return y;
            }
        }
        return y;
    }

    /**
     * Text is drawn without shadow in normal display mode with the given packed light, batched
     * into the same buffer source as the other display text.
     */
    private static void drawWorldString(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Component text,
                                        int x, int y, int color) {
        Minecraft.getInstance().font.drawInBatch(text.getVisualOrderText(), x, y, color, false,
                poseStack.last().pose(), buffer, Font.DisplayMode.NORMAL, 0, packedLight);
    }

    private static void drawWorldString(PoseStack poseStack, MultiBufferSource buffer, int packedLight, String text,
                                        int x, int y, int color) {
        Minecraft.getInstance().font.drawInBatch(text, x, y, color, false, poseStack.last().pose(), buffer,
                Font.DisplayMode.NORMAL, 0, packedLight);
    }

    /**
     * Derives pitch and roll from the sub-level orientation by turning world down into the body
     * frame and measuring its tilt. Level gives a local down of (0, -1, 0) and zero for both; a
     * local down of (0, -0.866, 0.5) gives a pitch of 30.
     */
    private static AttitudeAngles getAttitudeAngles(Pose3dc pose) {
        Vector3d down = new Vector3d(0.0, -1.0, 0.0);
        pose.orientation().transformInverse(down);
        // When the craft is past vertical (local down pointing up or sideways) and the component
        // is tiny, the angle is forced to 0 instead of letting atan2 swing near plus or minus 180.
        double pitch = down.y() < 0.0 || down.z() * down.z() > 0.001
                ? Math.toDegrees(Math.atan2(down.z(), -down.y()))
                : 0.0;
        double roll = down.y() < 0.0 || down.x() * down.x() > 0.001
                ? Math.toDegrees(Math.atan2(down.x(), -down.y()))
                : 0.0;
        return new AttitudeAngles(pitch, roll);
    }

    /**
     * Turns a body-frame direction into world space and takes its compass bearing: minus Z is 0,
     * plus X is 90. For example an unrotated east-pointing axis gives 90.
     */
    private static double getHeading(Pose3dc pose, Direction localDirection) {
        Vector3d forward = new Vector3d(localDirection.getStepX(), localDirection.getStepY(), localDirection.getStepZ());
        pose.orientation().transform(forward);
        return Mth.positiveModulo((float) Math.toDegrees(Math.atan2(forward.x, -forward.z)), 360.0F);
    }

    /**
     * Builds tape marks every majorStep around value, with y offsets in pixels where higher values
     * sit at negative y. For altitude 100, step 10 and 2.4 pixels per metre, marks 80 to 120 fall
     * within 70 pixels; 70 and 130 land at plus and minus 72 and are dropped.
     */
    private static TapeData createTapeData(double value, double majorStep, double pixelsPerUnit, String unit) {
        int halfHeight = 70;
        double firstMark = Math.floor((value - halfHeight / pixelsPerUnit) / majorStep) * majorStep;
        double lastMark = value + halfHeight / pixelsPerUnit;
        List<TapeMark> marks = new ArrayList<>();
        // The loop runs one step past the last visible value so rounding cannot drop the top mark;
        // the y test then trims anything outside the window.
        for (double mark = firstMark; mark <= lastMark + majorStep; mark += majorStep) {
            int y = (int) Math.round((value - mark) * pixelsPerUnit);
            if (y >= -halfHeight && y <= halfHeight) {
                marks.add(new TapeMark(y, Long.toString(Math.round(mark))));
            }
        }
        // Speed shows one decimal; other units are rounded to whole numbers.
        String valueText = "m/s".equals(unit)
                ? String.format(Locale.ROOT, "%.1f", value)
                : Long.toString(Math.round(value));
        return new TapeData(value, valueText, List.copyOf(marks));
    }

    /**
     * Turns positions into nav-circle offsets and text. Offsets are in unscaled nav units relative
     * to the circle centre and rotated so the current heading points up.
     */
    private static NavigationData createNavigationData(NavigationSource source, double heading) {
        Vec3 position = source.position();
        String positionText = String.format(Locale.ROOT, "POS %.0f %.0f %.0f", position.x, position.y, position.z);
        List<RadarBlip> radarBlips = createRadarBlips(source.radarContacts(), position, heading);
        Vec3 waypoint = source.waypoint();
        // With no waypoint, the target line reads "NAV --" or the radar contact count, and every
        // offset stays zero.
        if (waypoint == null) {
            return new NavigationData(heading, false, 0, 0, 0, 0, 0, 0, positionText,
                    source.radarContacts().isEmpty() ? "NAV --" : "RAD " + source.radarContacts().size(), null, false, radarBlips);
        }

        double offsetX = waypoint.x - position.x;
        double offsetY = waypoint.y - position.y;
        double offsetZ = waypoint.z - position.z;
        double horizontalDistance = Math.sqrt(offsetX * offsetX + offsetZ * offsetZ);
        // Same bearing convention as getHeading. Example: position (0, 64, 0) and waypoint (100,
        // 80, -100) give bearing 45 and a horizontal distance of about 141.
        double targetBearing = Mth.positiveModulo((float) Math.toDegrees(Math.atan2(offsetX, -offsetZ)), 360.0F);
        double relativeBearing = shortestAngleDiff(targetBearing, heading);
        double relativeRadians = Math.toRadians(relativeBearing);
        // The waypoint is placed linearly out to 34 units at 500 blocks and capped there: 141
        // blocks gives about 9.6 units, so offsets (7, -7) when heading north.
        double targetRadius = Math.min(NAV_HUD_RADIUS - 9.0, horizontalDistance / NAV_HUD_RANGE * (NAV_HUD_RADIUS - 9.0));
        int targetOffsetX = (int) Math.round(Math.sin(relativeRadians) * targetRadius);
        int targetOffsetY = -(int) Math.round(Math.cos(relativeRadians) * targetRadius);
        int headingOffsetX = 0;
        int headingOffsetY = 0;
        int oppositeOffsetX = 0;
        int oppositeOffsetY = 0;
        if (source.landingHeading() != null) {
            double lineRelativeRadians = Math.toRadians(shortestAngleDiff(source.landingHeading(), heading));
            double directionX = Math.sin(lineRelativeRadians);
            double directionY = -Math.cos(lineRelativeRadians);
            // Lines along the landing heading and its reciprocal start at the waypoint marker and
            // run to a circle of radius 42. With the target at (7, -7) and heading 90, the forward
            // length is about 34 and the reverse about 48.
            double headingLength = distanceToCircleEdge(targetOffsetX, targetOffsetY, directionX, directionY,
                    NAV_HUD_RADIUS - 1.0);
            double oppositeLength = distanceToCircleEdge(targetOffsetX, targetOffsetY, -directionX, -directionY,
                    NAV_HUD_RADIUS - 1.0);
            headingOffsetX = (int) Math.round(directionX * headingLength);
            headingOffsetY = (int) Math.round(directionY * headingLength);
            oppositeOffsetX = -(int) Math.round(directionX * oppositeLength);
            oppositeOffsetY = -(int) Math.round(directionY * oppositeLength);
        }
        int turnDegrees = (int) Math.round(Math.abs(relativeBearing));
        // Turns under 2 degrees read HOLD; otherwise the sign of the relative bearing picks L or
        // R, so the example above reads "R 45".
        String turn = Math.abs(relativeBearing) < 2.0 ? "HOLD" : (relativeBearing < 0.0 ? "L " : "R ") + turnDegrees;
        String targetText = String.format(Locale.ROOT, "TGT %.0f %.0f %.0f", waypoint.x, waypoint.y, waypoint.z);
        // Vertical guidance uses the raw Y difference: 16 metres above reads "CLB 16m", and within
        // 1 metre reads LVL.
        String altitudeGuidance = Math.abs(offsetY) < 1.0
                ? "LVL"
                : offsetY > 0.0
                ? String.format(Locale.ROOT, "CLB %.0fm", offsetY)
                : String.format(Locale.ROOT, "DES %.0fm", -offsetY);
        // A landing heading switches the approach line to an APP form led by the three-digit
        // heading.
        String approachText = source.landingHeading() == null
                ? String.format(Locale.ROOT, "WP %.0fm  %s  %s", horizontalDistance, turn, altitudeGuidance)
                : String.format(Locale.ROOT, "APP %03.0f  %.0fm  %s  %s", source.landingHeading(), horizontalDistance, turn, altitudeGuidance);
        return new NavigationData(heading, true, targetOffsetX, targetOffsetY, headingOffsetX,
                headingOffsetY, oppositeOffsetX, oppositeOffsetY, positionText, targetText, approachText,
                source.landingHeading() != null, radarBlips);
    }

    /**
     * Places each radar contact on the heading-up nav circle, scaled like waypoints but out to 37
     * units so blips stay just inside the rim.
     */
    private static List<RadarBlip> createRadarBlips(List<AirborneRadarBlockEntity.RadarContact> contacts, Vec3 position,
                                                    double heading) {
        if (contacts.isEmpty()) {
            return List.of();
        }

        List<RadarBlip> blips = new ArrayList<>();
        for (AirborneRadarBlockEntity.RadarContact contact : contacts) {
            Vec3 target = contact.position();
            double offsetX = target.x - position.x;
            double offsetZ = target.z - position.z;
            double horizontalDistance = Math.sqrt(offsetX * offsetX + offsetZ * offsetZ);
            double targetBearing = Mth.positiveModulo((float) Math.toDegrees(Math.atan2(offsetX, -offsetZ)), 360.0F);
            double relativeBearing = shortestAngleDiff(targetBearing, heading);
            double relativeRadians = Math.toRadians(relativeBearing);
            double targetRadius = Math.min(NAV_HUD_RADIUS - 6.0, horizontalDistance / NAV_HUD_RANGE * (NAV_HUD_RADIUS - 6.0));
            int x = (int) Math.round(Math.sin(relativeRadians) * targetRadius);
            int y = -(int) Math.round(Math.cos(relativeRadians) * targetRadius);
            blips.add(new RadarBlip(x, y));
        }
        return List.copyOf(blips);
    }

    /**
     * Projects contacts within a 29-degree half-angle cone ahead of the given heading and pitch
     * onto reticle pixels. With heading 0 and pitch 0, forward is minus Z, right is plus X and up
     * is plus Y.
     */
    private static List<AimBlip> createAimBlips(List<AirborneRadarBlockEntity.RadarContact> contacts, Vec3 position,
                                                double heading, double pitch) {
        if (contacts.isEmpty()) {
            return List.of();
        }

        double headingRadians = Math.toRadians(heading);
        double pitchRadians = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRadians);
        Vec3 forward = new Vec3(Math.sin(headingRadians) * horizontal, Math.sin(pitchRadians),
                -Math.cos(headingRadians) * horizontal).normalize();
        // Right stays horizontal whatever the pitch, so the view has no roll; up is recomputed
        // from right and forward so the three axes stay orthogonal.
        Vec3 right = new Vec3(Math.cos(headingRadians), 0.0, Math.sin(headingRadians)).normalize();
        Vec3 up = right.cross(forward).normalize();

        double halfFovRadians = Math.toRadians(29.0);
        double projectionScale = Math.tan(halfFovRadians);
        if (projectionScale <= 0.001) {
            return List.of();
        }

        List<AimBlip> blips = new ArrayList<>();
        for (AirborneRadarBlockEntity.RadarContact contact : contacts) {
            Vec3 relative = contact.position().subtract(position);
            double forwardDistance = relative.dot(forward);
            // Contacts within one block ahead of the origin, or behind it, are skipped before the
            // angle test.
            if (forwardDistance <= 1.0) {
                continue;
            }

            double yawAngle = Math.atan2(relative.dot(right), forwardDistance);
            double pitchAngle = Math.atan2(relative.dot(up), forwardDistance);
            if (Math.abs(yawAngle) > halfFovRadians || Math.abs(pitchAngle) > halfFovRadians) {
                continue;
            }

            // The tangent ratio maps the cone edge to the half-width. A contact 10 blocks right
            // and 100 ahead has tangent 0.1, so x is about 0.1 over 0.554 times 150, which is 27.
            int x = (int) Math.round(Math.tan(yawAngle) / projectionScale * AIM_HUD_HALF_WIDTH);
            int y = -(int) Math.round(Math.tan(pitchAngle) / projectionScale * AIM_HUD_HALF_HEIGHT);
            blips.add(new AimBlip(x, y, contact.distance(), contact.lockState()));
        }
        return List.copyOf(blips);
    }

    /**
     * Applies the same forward frame and 29-degree cone as createAimBlips but returns the contacts
     * themselves, so either projection can run on the filtered list.
     */
    private static List<AirborneRadarBlockEntity.RadarContact> filterForwardAimContacts(
            List<AirborneRadarBlockEntity.RadarContact> contacts, Vec3 position, double heading, double pitch) {
        if (contacts.isEmpty()) {
            return List.of();
        }

        double headingRadians = Math.toRadians(heading);
        double pitchRadians = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRadians);
        Vec3 forward = new Vec3(Math.sin(headingRadians) * horizontal, Math.sin(pitchRadians),
                -Math.cos(headingRadians) * horizontal).normalize();
        Vec3 right = new Vec3(Math.cos(headingRadians), 0.0, Math.sin(headingRadians)).normalize();
        Vec3 up = right.cross(forward).normalize();
        double halfAngleRadians = Math.toRadians(29.0);

        List<AirborneRadarBlockEntity.RadarContact> filtered = new ArrayList<>();
        for (AirborneRadarBlockEntity.RadarContact contact : contacts) {
            Vec3 relative = contact.position().subtract(position);
            double forwardDistance = relative.dot(forward);
            if (forwardDistance <= 1.0) {
                continue;
            }

            double yawAngle = Math.atan2(relative.dot(right), forwardDistance);
            double pitchAngle = Math.atan2(relative.dot(up), forwardDistance);
            if (Math.abs(yawAngle) <= halfAngleRadians && Math.abs(pitchAngle) <= halfAngleRadians) {
                filtered.add(contact);
            }
        }
        return List.copyOf(filtered);
    }

    /**
     * Intersects the line from an eye point in front of the display to each contact with the
     * display plane, converting the hit point into display pixels around the centre. Contacts
     * parallel to the plane, behind it, or hitting outside the 220 by 260 face are dropped.
     */
    private static List<AimBlip> createDisplayAimBlips(List<AirborneRadarBlockEntity.RadarContact> contacts,
                                                       DisplayProjectionContext projection) {
        if (contacts.isEmpty()) {
            return List.of();
        }

        DisplayPlane plane = createDisplayPlane(projection);
        Vec3 rayOrigin = getDisplayRayOrigin(projection);
        List<AimBlip> blips = new ArrayList<>();
        for (AirborneRadarBlockEntity.RadarContact contact : contacts) {
            Vec3 ray = contact.position().subtract(rayOrigin);
            double denominator = ray.dot(plane.normal());
            if (Math.abs(denominator) <= 1.0E-5) {
                continue;
            }

            // t is the fraction of the way from the eye to the contact where the plane is crossed;
            // zero or negative means the plane is not ahead of the eye.
            double t = plane.origin().subtract(rayOrigin).dot(plane.normal()) / denominator;
            if (t <= 0.0) {
                continue;
            }

            Vec3 hit = rayOrigin.add(ray.scale(t));
            Vec3 fromOrigin = hit.subtract(plane.origin());
            // Dividing by the blocks-per-pixel scale turns the offset into pixels: 0.2 blocks
            // right of the plane origin is about 51 pixels, which is -59 from the centre column.
            double pixelX = fromOrigin.dot(plane.right()) / HUD_DISPLAY_SCALE;
            double pixelY = fromOrigin.dot(plane.down()) / HUD_DISPLAY_SCALE;
            int x = (int) Math.round(pixelX - HUD_DISPLAY_CENTER_X);
            int y = (int) Math.round(pixelY - HUD_DISPLAY_CENTER_Y);
            if (pixelX < 0.0 || pixelX > HUD_DISPLAY_WIDTH || pixelY < 0.0 || pixelY > HUD_DISPLAY_HEIGHT) {
                continue;
            }
            blips.add(new AimBlip(x, y, contact.distance(), contact.lockState()));
        }
        return List.copyOf(blips);
    }

    /**
     * The eye point sits one block out from the display centre on its facing side, projected into
     * world space.
     */
    private static Vec3 getDisplayRayOrigin(DisplayProjectionContext projection) {
        Vec3 localOrigin = Vec3.atCenterOf(projection.displayPos()).relative(projection.facing(), 1.0);
        return Sable.HELPER.projectOutOfSubLevel(projection.level(), localOrigin);
    }

    private static DisplayPlane createDisplayPlane(DisplayProjectionContext projection) {
        Vec3 blockCenter = Vec3.atCenterOf(projection.displayPos());
        // The plane origin is the top-left corner offset from the block centre, turned to the
        // display's facing and then projected out of the sub-level.
        Vec3 origin = Sable.HELPER.projectOutOfSubLevel(projection.level(), blockCenter.add(rotateDisplayYaw(projection.facing(),
                new Vec3(HUD_DISPLAY_ORIGIN_X, HUD_DISPLAY_ORIGIN_Y, HUD_DISPLAY_PLANE_Z))));
        // Right, down and the normal are given in the south-facing frame, turned to the facing and
        // then rotated with the sub-level, so they follow a moving craft.
        Vec3 right = projectDisplayDirection(projection, rotateDisplayYaw(projection.facing(), new Vec3(1.0, 0.0, 0.0))).normalize();
        Vec3 down = projectDisplayDirection(projection, rotateDisplayYaw(projection.facing(), new Vec3(0.0, -1.0, 0.0))).normalize();
        Vec3 normal = projectDisplayDirection(projection, rotateDisplayYaw(projection.facing(), new Vec3(0.0, 0.0, -1.0))).normalize();
        return new DisplayPlane(origin, right, down, normal);
    }

    // A direction in the display's block space, turned as the sub-level holding the display is turned.
    private static Vec3 projectDisplayDirection(DisplayProjectionContext projection, Vec3 direction) {
        // Projecting two points and subtracting cancels the sub-level's translation, which leaves
        // only its rotation applied to the offset.
        Vec3 blockCenter = Vec3.atCenterOf(projection.displayPos());
        return Sable.HELPER.projectOutOfSubLevel(projection.level(), blockCenter.add(direction))
                .subtract(Sable.HELPER.projectOutOfSubLevel(projection.level(), blockCenter));
    }

    /**
     * Rotates about the vertical axis by the negated facing yaw; a facing whose yaw is 0, such as
     * south, leaves the vector unchanged.
     */
    private static Vec3 rotateDisplayYaw(Direction facing, Vec3 vector) {
        double radians = Math.toRadians(-facing.toYRot());
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        return new Vec3(vector.x * cos + vector.z * sin, vector.y, vector.z * cos - vector.x * sin);
    }

    /**
     * Lays out the screen instruments around the window centre. Each element gets its own saved
     * offset in GUI pixels, applied before the scale, and its own scale multiplied by
     * flightHudScale; a hidden element's drawing is skipped.
     */
    private static void renderFlightHud(GuiGraphics graphics, Font font, int screenWidth, int screenHeight,
                                        AttitudeData attitude, AltitudeData altitude, SpeedData speed,
                                        NavigationData navigation, List<AimBlip> aimBlips, float flightHudScale, CompoundTag layout) {
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        
        // Render Attitude (horizon, pitch ladder)
        if (attitude != null && isElementVisible(layout, "attitude")) {
            int[] off = getElementOffset(layout, "attitude");
            float elScale = getElementScale(layout, "attitude");
            graphics.pose().pushPose();
            graphics.pose().translate(centerX + off[0], centerY + off[1], 0.0F);
            graphics.pose().scale(flightHudScale * elScale, flightHudScale * elScale, 1.0F);
            // Rotating after scaling turns the horizon around its own centre by the negated roll.
            graphics.pose().mulPose(Axis.ZP.rotationDegrees((float) -attitude.roll()));
            renderArtificialHorizon(graphics, font, attitude.pitch());
            graphics.pose().popPose();
        }

        // Render Heading Tape + others
        if ((speed != null && isElementVisible(layout, "heading")) || !aimBlips.isEmpty() || (attitude != null && isElementVisible(layout, "attitude"))) {
            // A hidden heading element contributes no offset or scale, so the reticle then sits at
            // the plain screen centre.
            int[] headingOff = isElementVisible(layout, "heading") ? getElementOffset(layout, "heading") : new int[]{0, 0};
            float headingScale = isElementVisible(layout, "heading") ? getElementScale(layout, "heading") : 1.0F;
            
            graphics.pose().pushPose();
            graphics.pose().translate(centerX + headingOff[0], centerY + headingOff[1], 0.0F);
            graphics.pose().scale(flightHudScale * headingScale, flightHudScale * headingScale, 1.0F);
            
            if (speed != null && isElementVisible(layout, "heading")) {
                renderHeadingTape(graphics, font, speed.heading(), speed.headingText());
            }
            
            // Center marker and roll/pitch readouts follow the attitude element's offset and scale
            if (attitude != null && isElementVisible(layout, "attitude")) {
                // The markers are drawn inside the heading group's transform, so the attitude
                // offset is taken relative to the heading offset and divided by the group's scale.
                // With heading at (0, 0), attitude at (30, 0) and a group scale of 0.667, the
                // translation is 45 units, which is 30 screen pixels.
                int diffX = isElementVisible(layout, "attitude")
                        ? getElementOffset(layout, "attitude")[0] - headingOff[0] : 0;
                int diffY = isElementVisible(layout, "attitude")
                        ? getElementOffset(layout, "attitude")[1] - headingOff[1] : 0;
                float diffScale = isElementVisible(layout, "attitude")
                        ? getElementScale(layout, "attitude") / headingScale : 1.0F;
                graphics.pose().pushPose();
                graphics.pose().translate(diffX / (flightHudScale * headingScale), diffY / (flightHudScale * headingScale), 0.0F);
                graphics.pose().scale(diffScale, diffScale, 1.0F);
                drawLine(graphics, -76, 0, -20, 0, FLIGHT_HUD_COLOR);
                drawLine(graphics, 20, 0, 76, 0, FLIGHT_HUD_COLOR);
                drawLine(graphics, -20, 0, -20, 7, FLIGHT_HUD_COLOR);
                drawLine(graphics, 20, 0, 20, 7, FLIGHT_HUD_COLOR);
                drawLine(graphics, 0, -8, 0, 8, FLIGHT_HUD_COLOR);
                drawLine(graphics, -44, -92, 44, -92, FLIGHT_HUD_COLOR);
                drawLine(graphics, 0, -92, 0, -82, FLIGHT_HUD_COLOR);
                drawCenteredString(graphics, font, attitude.rollText(), 0, -112, FLIGHT_HUD_COLOR);
                drawCenteredString(graphics, font, attitude.pitchText(), 0, 92, FLIGHT_HUD_COLOR);
                graphics.pose().popPose();
            }
            
            // The reticle follows the heading element's offset and scale, not the attitude
            // element's.
            renderAimReticle(graphics, font, aimBlips);
            if (speed != null) {
                // The heading readout below centre is drawn whenever speed exists, even if the
                // heading element is hidden.
                drawCenteredString(graphics, font, speed.hudHeadingText(), 0, 106, FLIGHT_HUD_COLOR);
            }
            graphics.pose().popPose();
        }
        
        // Render Altitude Tape
        if (altitude != null && isElementVisible(layout, "altitude")) {
            int[] altOff = getElementOffset(layout, "altitude");
            float altScale = getElementScale(layout, "altitude");
            graphics.pose().pushPose();
            graphics.pose().translate(centerX + altOff[0], centerY + altOff[1], 0.0F);
            graphics.pose().scale(flightHudScale * altScale, flightHudScale * altScale, 1.0F);
            // Altitude goes 132 units left of its anchor with ticks on the outer side; speed
            // mirrors it to the right.
            renderTape(graphics, font, -132, altitude.tape(), "ALT", true);
            graphics.pose().popPose();
        }
        
        // Render Speed Tape
        if (speed != null && isElementVisible(layout, "speed")) {
            int[] spdOff = getElementOffset(layout, "speed");
            float spdScale = getElementScale(layout, "speed");
            graphics.pose().pushPose();
            graphics.pose().translate(centerX + spdOff[0], centerY + spdOff[1], 0.0F);
            graphics.pose().scale(flightHudScale * spdScale, flightHudScale * spdScale, 1.0F);
            renderTape(graphics, font, 132, speed.tape(), "SPD", false);
            graphics.pose().popPose();
        }
        
        if (navigation != null && isElementVisible(layout, "navigation")) {
            int[] navOff = getElementOffset(layout, "navigation");
            float navScale = getElementScale(layout, "navigation");
            // The navigation scale combines the helmet scale and the element scale; the offset is
            // added after the corner placement.
            renderNavigationHud(graphics, font, screenWidth, screenHeight, navigation, flightHudScale * navScale, navOff);
        }
    }

    /**
     * Screen twin of renderWorldAimReticle, drawn inside the caller's translated and scaled pose
     * so blip offsets are relative to that centre.
     */
    private static void renderAimReticle(GuiGraphics graphics, Font font, List<AimBlip> aimBlips) {
        drawCircle(graphics, 0, 0, 4, FLIGHT_HUD_COLOR);
        for (AimBlip blip : aimBlips) {
            int color = blip.distance() < 120.0 ? FLIGHT_HUD_COLOR : FLIGHT_HUD_DIM_COLOR;
            drawCornerBox(graphics, blip.x(), blip.y(), 8, 3, color);
            if (blip.lockState() == AirborneRadarBlockEntity.RadarLockState.TRACKED) {
                drawTriangle(graphics, blip.x(), blip.y(), 5, color);
            } else if (blip.lockState() == AirborneRadarBlockEntity.RadarLockState.CONFIRMED) {
                drawCircle(graphics, blip.x(), blip.y(), 5, color);
            }
            if (Math.abs(blip.x()) <= 5 && Math.abs(blip.y()) <= 5) {
                drawCenteredString(graphics, font, "LOCK", 0, 38, FLIGHT_HUD_COLOR);
            }
        }
    }

    /**
     * Top-left missile readout in unscaled GUI pixels; the bar starts 6 pixels after the label's
     * measured width.
     */
    private static void renderLauncherLoadout(GuiGraphics graphics, Font font, LauncherLoadout loadout) {
        int x = 8;
        int y = 8;
        int labelWidth = font.width("MSL");
        int barX = x + labelWidth + 6;
        int barY = y + 2;
        int textX = barX + AMMO_BAR_WIDTH + 7;
        graphics.drawString(font, "MSL", x, y, FLIGHT_HUD_COLOR, false);
        drawStatusBar(graphics, barX, barY, AMMO_BAR_WIDTH, AMMO_BAR_HEIGHT, loadout.fillRatio());
        graphics.drawString(font, loadout.text(), textX, y, FLIGHT_HUD_COLOR, false);
    }

    /**
     * Outline via one-pixel fills, each edge one pixel longer so the corners meet, with an inner
     * dim fill of at most width minus two.
     */
    private static void drawStatusBar(GuiGraphics graphics, int x, int y, int width, int height, float fill) {
        graphics.fill(x, y, x + width + 1, y + 1, FLIGHT_HUD_COLOR);
        graphics.fill(x, y + height, x + width + 1, y + height + 1, FLIGHT_HUD_COLOR);
        graphics.fill(x, y, x + 1, y + height + 1, FLIGHT_HUD_COLOR);
        graphics.fill(x + width, y, x + width + 1, y + height + 1, FLIGHT_HUD_COLOR);
        int fillWidth = Math.round(Mth.clamp(fill, 0.0F, 1.0F) * (width - 2));
        if (fillWidth > 0) {
            graphics.fill(x + 1, y + 1, x + 1 + fillWidth, y + height, FLIGHT_HUD_DIM_COLOR);
        }
    }

    /**
     * Screen twin of drawWorldCornerBox; every arm is axis-aligned, so drawLine draws each one.
     */
    private static void drawCornerBox(GuiGraphics graphics, int centerX, int centerY, int halfSize, int cornerLength, int color) {
        int left = centerX - halfSize;
        int right = centerX + halfSize;
        int top = centerY - halfSize;
        int bottom = centerY + halfSize;
        drawLine(graphics, left, top, left + cornerLength, top, color);
        drawLine(graphics, left, top, left, top + cornerLength, color);
        drawLine(graphics, right - cornerLength, top, right, top, color);
        drawLine(graphics, right, top, right, top + cornerLength, color);
        drawLine(graphics, left, bottom, left + cornerLength, bottom, color);
        drawLine(graphics, left, bottom - cornerLength, left, bottom, color);
        drawLine(graphics, right - cornerLength, bottom, right, bottom, color);
        drawLine(graphics, right, bottom - cornerLength, right, bottom, color);
    }

    /**
     * Draws the nav circle near the bottom-right corner. The max keeps the circle's margin from
     * the left and top edges on very small screens; at a scale of 0.667 on a 480-wide screen,
     * centre X is 480 minus 35, which is 445.
     */
    private static void renderNavigationHud(GuiGraphics graphics, Font font, int screenWidth, int screenHeight,
                                            NavigationData navigation, float flightHudScale, int[] offset) {
        int radius = NAV_HUD_RADIUS;
        int centerX = Math.max(Math.round((radius + 6) * flightHudScale),
                screenWidth - Math.round((radius + 10) * flightHudScale)) + offset[0];
        int centerY = Math.max(Math.round((radius + 16) * flightHudScale),
                screenHeight - Math.round((radius + 40) * flightHudScale)) + offset[1];
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, centerY, 0.0F);
        graphics.pose().scale(flightHudScale, flightHudScale, 1.0F);
        int cx = 0;
        int cy = 0;
        drawCircle(graphics, cx, cy, radius, FLIGHT_HUD_COLOR);
        // Same heading-up rose as the world version: bright 6-unit ticks on cardinals and dim
        // 3-unit ticks elsewhere.
        for (int bearing = 0; bearing < 360; bearing += 30) {
            double relative = Math.toRadians(shortestAngleDiff(bearing, navigation.heading()));
            int outerX = cx + (int) Math.round(Math.sin(relative) * radius);
            int outerY = cy - (int) Math.round(Math.cos(relative) * radius);
            int tickLength = bearing % 90 == 0 ? 6 : 3;
            int innerX = cx + (int) Math.round(Math.sin(relative) * (radius - tickLength));
            int innerY = cy - (int) Math.round(Math.cos(relative) * (radius - tickLength));
            drawSegment(graphics, innerX, innerY, outerX, outerY, bearing % 90 == 0 ? FLIGHT_HUD_COLOR : FLIGHT_HUD_DIM_COLOR);
        }
        int targetX = cx + navigation.targetOffsetX();
        int targetY = cy + navigation.targetOffsetY();
        for (RadarBlip blip : navigation.radarBlips()) {
            graphics.fill(cx + blip.x() - 1, cy + blip.y() - 1, cx + blip.x() + 2, cy + blip.y() + 2,
                    FLIGHT_HUD_DIM_COLOR);
        }
        drawSegment(graphics, cx, cy - 6, cx - 4, cy + 5, FLIGHT_HUD_COLOR);
        drawSegment(graphics, cx, cy - 6, cx + 4, cy + 5, FLIGHT_HUD_COLOR);
        drawSegment(graphics, cx - 4, cy + 5, cx, cy + 2, FLIGHT_HUD_COLOR);
        drawSegment(graphics, cx + 4, cy + 5, cx, cy + 2, FLIGHT_HUD_COLOR);
        if (navigation.hasWaypoint()) {
            drawCircle(graphics, targetX, targetY, 3, FLIGHT_HUD_COLOR);
            drawLine(graphics, targetX - 5, targetY, targetX + 5, targetY, FLIGHT_HUD_COLOR);
            drawLine(graphics, targetX, targetY - 5, targetX, targetY + 5, FLIGHT_HUD_COLOR);
            drawDashedSegment(graphics, cx, cy, targetX, targetY, FLIGHT_HUD_DIM_COLOR);
            if (navigation.hasLandingHeading()) {
                int headingX = targetX + navigation.headingOffsetX();
                int headingY = targetY + navigation.headingOffsetY();
                int oppositeX = targetX + navigation.oppositeOffsetX();
                int oppositeY = targetY + navigation.oppositeOffsetY();
                drawSegment(graphics, targetX, targetY, headingX, headingY, FLIGHT_HUD_COLOR);
                drawDottedSegment(graphics, targetX, targetY, oppositeX, oppositeY, FLIGHT_HUD_DIM_COLOR);
            }
        }
        graphics.pose().popPose();

        // Labels and text are drawn in a second push with the same transform, after all shapes.
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, centerY, 0.0F);
        graphics.pose().scale(flightHudScale, flightHudScale, 1.0F);
        // Stepping by 30 and skipping non-cardinals leaves four labels.
        for (int bearing = 0; bearing < 360; bearing += 30) {
            if (bearing % 90 != 0) {
                continue;
            }
            double relative = Math.toRadians(shortestAngleDiff(bearing, navigation.heading()));
            int labelX = (int) Math.round(Math.sin(relative) * (radius + 7));
            int labelY = -(int) Math.round(Math.cos(relative) * (radius + 7)) - 3;
            drawCenteredString(graphics, font, headingLabel(bearing), labelX, labelY, FLIGHT_HUD_COLOR);
        }
        // The position line always shows here; with no waypoint the target line is dimmed and no
        // approach line is drawn.
        drawCenteredString(graphics, font, navigation.positionText(), 0, radius + 17, FLIGHT_HUD_COLOR);
        if (!navigation.hasWaypoint()) {
            drawCenteredString(graphics, font, navigation.targetText(), 0, radius + 26, FLIGHT_HUD_DIM_COLOR);
        } else {
            drawCenteredString(graphics, font, navigation.targetText(), 0, radius + 26, FLIGHT_HUD_COLOR);
            drawCenteredString(graphics, font, navigation.approachText(), 0, radius + 35, FLIGHT_HUD_COLOR);
        }
        graphics.pose().popPose();
    }

    /**
     * Distance along a unit direction from an origin inside the circle to its edge, from solving
     * |o + t d| squared equal to radius squared for the positive root. The discriminant and result
     * are floored at zero, so an origin outside the circle gives a finite non-negative value.
     */
    private static double distanceToCircleEdge(double originX, double originY, double directionX, double directionY,
                                               double radius) {
        double projection = originX * directionX + originY * directionY;
        double discriminant = projection * projection + radius * radius - originX * originX - originY * originY;
        return Math.max(0.0, -projection + Math.sqrt(Math.max(0.0, discriminant)));
    }

    /**
     * Screen heading tape spanning 90 degrees each side at one pixel per degree, with a boxed
     * readout above and a pointer line down to the tape.
     */
    private static void renderHeadingTape(GuiGraphics graphics, Font font, double heading, String headingText) {
        int left = -90;
        int right = 90;
        int tapeY = -135;
        int boxTop = -158;
        int boxBottom = -141;
        double pixelsPerDegree = 1.0;

        drawLine(graphics, left, tapeY, right, tapeY, FLIGHT_HUD_DIM_COLOR);

        int baseHeading = (int) Math.floor(heading / 15.0) * 15;
        for (int mark = baseHeading - 90; mark <= baseHeading + 90; mark += 15) {
            double normalizedMark = Mth.positiveModulo(mark, 360);
            int x = (int) Math.round(shortestAngleDiff(normalizedMark, heading) * pixelsPerDegree);
            if (x < left || x > right) {
                continue;
            }

            // Cardinals draw tall and bright; other 30-degree marks draw tall but dim and get dim
            // labels; 15-degree marks are short and unlabelled.
            boolean cardinal = mark % 90 == 0;
            boolean major = mark % 30 == 0;
            int tickTop = cardinal || major ? tapeY - 10 : tapeY - 6;
            drawLine(graphics, x, tickTop, x, tapeY, cardinal ? FLIGHT_HUD_COLOR : FLIGHT_HUD_DIM_COLOR);
            if (major) {
                String label = headingLabel(normalizedMark);
                drawCenteredString(graphics, font, label, x, tapeY + 4, cardinal ? FLIGHT_HUD_COLOR : FLIGHT_HUD_DIM_COLOR);
            }
        }

        int boxLeft = -22;
        int boxRight = 22;
        graphics.fill(boxLeft, boxTop, boxRight, boxBottom, 0x66001008);
        drawLine(graphics, boxLeft, boxTop, boxRight, boxTop, FLIGHT_HUD_COLOR);
        drawLine(graphics, boxLeft, boxBottom, boxRight, boxBottom, FLIGHT_HUD_COLOR);
        drawLine(graphics, boxLeft, boxTop, boxLeft, boxBottom, FLIGHT_HUD_COLOR);
        drawLine(graphics, boxRight, boxTop, boxRight, boxBottom, FLIGHT_HUD_COLOR);
        drawLine(graphics, 0, boxBottom, 0, tapeY, FLIGHT_HUD_COLOR);
        drawCenteredString(graphics, font, headingText, 0, boxTop + 5, FLIGHT_HUD_COLOR);
    }

    /**
     * Signed difference folded into -180 to 180: angle 10 against reference 350 gives 10 - 350 +
     * 540 = 200, modulo 360 is 200, minus 180 is 20.
     */
    private static double shortestAngleDiff(double angle, double reference) {
        return Mth.positiveModulo((float) (angle - reference + 540.0), 360.0F) - 180.0;
    }

    /**
     * Callers pass multiples of 30 in 0 to 360, so each lands on one entry: 90 divided by 30 picks
     * index 3. A value rounding to 360 wraps to index 0.
     */
    private static String headingLabel(double heading) {
        int rounded = Math.round((float) heading) % 360;
        return HEADING_LABELS[rounded / 30];
    }

    /**
     * Full screen tape: spine, end caps, labelled ticks from createTapeData, a value box and a
     * title 84 units above centre. leftSide puts ticks, labels and box left of x.
     */
    private static void renderTape(GuiGraphics graphics, Font font, int x, TapeData tape, String label,
                                   boolean leftSide) {
        int halfHeight = 70;
        drawLine(graphics, x, -halfHeight, x, halfHeight, FLIGHT_HUD_DIM_COLOR);
        drawLine(graphics, x - 4, -halfHeight, x + 4, -halfHeight, FLIGHT_HUD_DIM_COLOR);
        drawLine(graphics, x - 4, halfHeight, x + 4, halfHeight, FLIGHT_HUD_DIM_COLOR);

        for (TapeMark mark : tape.marks()) {
            int y = mark.y();
            int tickStart = leftSide ? x - 18 : x;
            int tickEnd = leftSide ? x : x + 18;
            drawLine(graphics, tickStart, y, tickEnd, y, FLIGHT_HUD_DIM_COLOR);
            String markText = mark.text();
            // Left-side labels are right-aligned 24 pixels from the spine by subtracting their
            // width.
            int textX = leftSide ? x - 24 - font.width(markText) : x + 24;
            graphics.drawString(font, markText, textX, y - 4, FLIGHT_HUD_DIM_COLOR, false);
        }

        int boxLeft = leftSide ? x - 58 : x + 8;
        int boxRight = leftSide ? x - 8 : x + 58;
        graphics.fill(boxLeft, -8, boxRight, 9, 0x66001008);
        drawLine(graphics, boxLeft, -8, boxRight, -8, FLIGHT_HUD_COLOR);
        drawLine(graphics, boxLeft, 9, boxRight, 9, FLIGHT_HUD_COLOR);
        drawLine(graphics, boxLeft, -8, boxLeft, 9, FLIGHT_HUD_COLOR);
        drawLine(graphics, boxRight, -8, boxRight, 9, FLIGHT_HUD_COLOR);
        String valueText = tape.valueText();
        graphics.drawString(font, valueText, (boxLeft + boxRight - font.width(valueText)) / 2, -4, FLIGHT_HUD_COLOR, false);
        drawCenteredString(graphics, font, label, leftSide ? x - 33 : x + 33, -84, FLIGHT_HUD_COLOR);
    }

    /**
     * Draws the horizon and pitch ladder in the caller's rolled frame. A pitch of 5 puts the
     * horizon 60 pixels down and the +5 rung on the centre line.
     */
    private static void renderArtificialHorizon(GuiGraphics graphics, Font font, double pitch) {
        int horizonY = Mth.clamp((int) Math.round(pitch * PITCH_PIXELS_PER_DEGREE), -MAX_PITCH_OFFSET, MAX_PITCH_OFFSET);
        if (horizonY >= -PITCH_LADDER_HALF_HEIGHT && horizonY <= PITCH_LADDER_HALF_HEIGHT) {
            drawLine(graphics, -110, horizonY, -18, horizonY, FLIGHT_HUD_COLOR);
            drawLine(graphics, 18, horizonY, 110, horizonY, FLIGHT_HUD_COLOR);
            drawLine(graphics, -52, horizonY + 10, -20, horizonY + 10, FLIGHT_HUD_DIM_COLOR);
            drawLine(graphics, 20, horizonY + 10, 52, horizonY + 10, FLIGHT_HUD_DIM_COLOR);
        }

        for (int pitchMark = -180; pitchMark <= 180; pitchMark += 5) {
            if (pitchMark == 0) {
                continue;
            }
            int y = horizonY - (int) Math.round(pitchMark * PITCH_PIXELS_PER_DEGREE);
            if (y < -PITCH_LADDER_HALF_HEIGHT || y > PITCH_LADDER_HALF_HEIGHT) {
                continue;
            }

            int length = 30;
            drawDashedHorizontalLine(graphics, -length, -6, y, FLIGHT_HUD_DIM_COLOR);
            drawDashedHorizontalLine(graphics, 6, length, y, FLIGHT_HUD_DIM_COLOR);

            if (pitchMark % 10 == 0) {
                // Labels come from the table rather than the number itself, and are drawn in the
                // dim colour.
                String pitchLabel = PITCH_LABELS[Math.abs(pitchMark) / 10];
                drawCenteredString(graphics, font, pitchLabel, -length - 12, y - 4, FLIGHT_HUD_DIM_COLOR);
            }
        }
    }

    /**
     * Always shows a sign and one decimal: 3 gives "+3.0" and -2.25 rounds to one decimal as
     * "-2.3" or "-2.2" by half-even formatting rules.
     */
    private static String formatSigned(double value) {
        return String.format(Locale.ROOT, "%+.1f", value);
    }

    /**
     * Three-digit zero-padded heading: 5.4 gives "005", 47 gives "047", and 359.6 rounds to 360
     * and wraps to "000".
     */
    private static String formatHeading(double heading) {
        int rounded = Math.round((float) heading) % 360;
        if (rounded < 10) {
            return "00" + rounded;
        }
        if (rounded < 100) {
            return "0" + rounded;
        }
        return Integer.toString(rounded);
    }

    private static void drawCenteredString(GuiGraphics graphics, Font font, String text, int x, int y, int color) {
        graphics.drawString(font, text, x - font.width(text) / 2, y, color, false);
    }

    /**
     * Each wrapped line advances y by LINE_HEIGHT; an empty component still returns a y at or
     * below the start.
     */
    private static int drawWrappedString(GuiGraphics graphics, Font font, Component text, int x, int y, int maxWidth,
                                         int color) {
        for (FormattedCharSequence line : font.split(text, maxWidth)) {
            graphics.drawString(font, line, x, y, color, false);
            y += LINE_HEIGHT;
        }
        return y;
    }

    /**
     * Only horizontal or vertical spans are drawn, inclusive of both ends; every caller here
     * passes axis-aligned endpoints.
     */
    private static void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        if (x1 == x2) {
            graphics.fill(x1, Math.min(y1, y2), x1 + 1, Math.max(y1, y2) + 1, color);
            return;
        }
        if (y1 == y2) {
            graphics.fill(Math.min(x1, x2), y1, Math.max(x1, x2) + 1, y1 + 1, color);
        }
    }

    /**
     * Screen twin of drawWorldCircle, using at least 24 chords and closing back to the start
     * point.
     */
    private static void drawCircle(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        int segments = Math.max(24, radius * 2);
        int previousX = centerX + radius;
        int previousY = centerY;
        for (int segment = 1; segment <= segments; segment++) {
            double angle = (Math.PI * 2.0) * segment / segments;
            int x = centerX + (int) Math.round(Math.cos(angle) * radius);
            int y = centerY + (int) Math.round(Math.sin(angle) * radius);
            drawSegment(graphics, previousX, previousY, x, y, color);
            previousX = x;
            previousY = y;
        }
    }

    private static void drawTriangle(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        int topY = centerY - radius;
        int leftX = centerX - radius;
        int rightX = centerX + radius;
        int bottomY = centerY + radius;
        drawSegment(graphics, centerX, topY, leftX, bottomY, color);
        drawSegment(graphics, leftX, bottomY, rightX, bottomY, color);
        drawSegment(graphics, rightX, bottomY, centerX, topY, color);
    }

    /**
     * Screen twin of drawWorldSegment: Bresenham stepping with one 1x1 fill per pixel, endpoints
     * included.
     */
    private static void drawSegment(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int stepX = x1 < x2 ? 1 : -1;
        int stepY = y1 < y2 ? 1 : -1;
        int error = dx - dy;

        while (true) {
            graphics.fill(x1, y1, x1 + 1, y1 + 1, color);
            if (x1 == x2 && y1 == y2) {
                break;
            }
            int doubledError = 2 * error;
            if (doubledError > -dy) {
                error -= dy;
                x1 += stepX;
            }
            if (doubledError < dx) {
                error += dx;
                y1 += stepY;
            }
        }
    }

    /**
     * Two pixels on, two off, stepping along the longer axis; zero length draws nothing.
     */
    private static void drawDashedSegment(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) {
            return;
        }
        for (int step = 0; step <= steps; step++) {
            if ((step / 2) % 2 != 0) {
                continue;
            }
            int x = (int) Math.round(x1 + (x2 - x1) * (step / (double) steps));
            int y = (int) Math.round(y1 + (y2 - y1) * (step / (double) steps));
            graphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    private static void drawDottedSegment(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) {
            return;
        }
        for (int step = 0; step <= steps; step += 4) {
            int x = (int) Math.round(x1 + (x2 - x1) * (step / (double) steps));
            int y = (int) Math.round(y1 + (y2 - y1) * (step / (double) steps));
            graphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Screen twin of drawWorldDashedHorizontalLine: 3-pixel dashes every 6 pixels, clipped at the
     * end.
     */
    private static void drawDashedHorizontalLine(GuiGraphics graphics, int x1, int x2, int y, int color) {
        int start = Math.min(x1, x2);
        int end = Math.max(x1, x2);
        for (int x = start; x <= end; x += 6) {
            graphics.fill(x, y, Math.min(x + 3, end + 1), y + 1, color);
        }
    }

    private static String shortPos(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }
    
    /**
     * A missing layout, element entry or Visible key all count as visible, so a fresh helmet shows
     * every element.
     */
    private static boolean isElementVisible(CompoundTag layout, String elementId) {
        if (layout == null || !layout.contains(elementId)) {
            return true; // Default to visible if not saved
        }
        CompoundTag el = layout.getCompound(elementId);
        return !el.contains("Visible") || el.getBoolean("Visible");
    }

    /**
     * Missing element entries give no offset; a present entry missing either key reads that key as
     * 0.
     */
    private static int[] getElementOffset(CompoundTag layout, String elementId) {
        if (layout == null || !layout.contains(elementId)) {
            return new int[]{0, 0}; // Default: no offset if not saved
        }
        CompoundTag el = layout.getCompound(elementId);
        return new int[]{el.getInt("OffsetX"), el.getInt("OffsetY")};
    }
    
    private static float getElementScale(CompoundTag layout, String elementId) {
        if (layout == null || !layout.contains(elementId)) {
            return 1.0F;
        }
        CompoundTag el = layout.getCompound(elementId);
        if (!el.contains("Scale")) {
            return 1.0F;
        }
        // Saved scales are clamped to between 0.3 and 3, so an out-of-range value cannot shrink an
        // element away or blow it up.
        return Mth.clamp(el.getFloat("Scale"), 0.3F, 3.0F);
    }

    /**
     * Immutable result of one build. Lists are copied with List.copyOf in createSnapshot, so
     * render can read it without further copies.
     */
    private record HudSnapshot(
            List<HudSection> sections,
            AttitudeData attitude,
            AltitudeData altitude,
            SpeedData speed,
            NavigationData navigation,
            List<AimBlip> aimBlips,
            float flightHudScale,
            CompoundTag flightHudLayout,
            List<CombustorStatus> combustors,
            LauncherLoadout launcherLoadout
    ) {
        /**
         * No sections, sensors, blips, combustors or launchers, so visible() is false and both
         * render paths draw nothing but the world display's empty message.
         */
        private static final HudSnapshot EMPTY = new HudSnapshot(List.of(), null, null, null, null, List.of(), FLIGHT_HUD_BASE_SCALE, new CompoundTag(), List.of(), null);

        /**
         * Anything drawable makes the snapshot visible, including combustors, which only the world
         * display draws.
         */
        private boolean visible() {
            return !sections.isEmpty() || hasFlightData() || !combustors.isEmpty()
                    || (launcherLoadout != null && launcherLoadout.hasLaunchers());
        }

        private boolean hasFlightData() {
            return attitude != null || altitude != null || speed != null || navigation != null || !aimBlips.isEmpty();
        }
    }

    private record HudSection(Component title, List<Component> lines, boolean error) {
        /**
         * An error section carries its message as the title and no lines, so render prints one
         * error-coloured line.
         */
        private static HudSection error(Component message) {
            return new HudSection(message, List.of(), true);
        }
    }

    /**
     * Angles in degrees already wrapped to -180 to 180, plus their preformatted readouts.
     */
    private record AttitudeData(double pitch, double roll, String rollText, String pitchText) {
    }

    private record AltitudeData(double value, TapeData tape) {
    }

    /**
     * hudHeadingText adds the HDG prefix used by the screen readout; headingText is the bare three
     * digits used in the tape boxes.
     */
    private record SpeedData(double value, double heading, String headingText, String hudHeadingText, TapeData tape) {
    }

    /**
     * position is in world space; waypoint and landingHeading may be null independently of each
     * other.
     */
    private record NavigationSource(Vec3 position, Vec3 waypoint, Double landingHeading,
                                    List<AirborneRadarBlockEntity.RadarContact> radarContacts) {
    }

    /**
     * The display block's level, position inside its sub-level and facing, used to build the
     * display plane and the eye point.
     */
    public record DisplayProjectionContext(Level level, BlockPos displayPos, Direction facing) {
    }

    private record DisplayPlane(Vec3 origin, Vec3 right, Vec3 down, Vec3 normal) {
    }

    /**
     * Offsets are in unscaled nav-circle units relative to its centre; all are zero when
     * hasWaypoint is false.
     */
    private record NavigationData(
            double heading,
            boolean hasWaypoint,
            int targetOffsetX,
            int targetOffsetY,
            int headingOffsetX,
            int headingOffsetY,
            int oppositeOffsetX,
            int oppositeOffsetY,
            String positionText,
            String targetText,
            String approachText,
            boolean hasLandingHeading,
            List<RadarBlip> radarBlips
    ) {
    }

    private record RadarBlip(int x, int y) {
    }

    /**
     * x and y are pixel offsets from the reticle centre, with positive y downward.
     */
    private record AimBlip(int x, int y, double distance, AirborneRadarBlockEntity.RadarLockState lockState) {
    }

    private record CombustorStatus(boolean running, int power) {
    }

    private record LauncherLoadout(int ready, int total) {
        /**
         * Ignores a null or empty addition, starts a total from the first radar that has
         * launchers, and sums after that.
         */
        private static LauncherLoadout merge(LauncherLoadout current, AirborneRadarBlockEntity.LauncherLoadout addition) {
            if (addition == null || !addition.hasLaunchers()) {
                return current;
            }
            if (current == null) {
                return new LauncherLoadout(addition.ready(), addition.total());
            }
            return new LauncherLoadout(current.ready() + addition.ready(), current.total() + addition.total());
        }

        private boolean hasLaunchers() {
            return total > 0;
        }

        /**
         * Ready over total, with a zero total giving 0 rather than dividing by zero: 3 of 4 ready
         * gives 0.75.
         */
        private float fillRatio() {
            return total <= 0 ? 0.0F : (float) ready / total;
        }

        private String text() {
            return ready + "/" + total;
        }
    }

    private record TapeData(double value, String valueText, List<TapeMark> marks) {
    }

    /**
     * y is the pixel offset of the mark from the tape centre, negative above it.
     */
    private record TapeMark(int y, String text) {
    }

    private record AttitudeAngles(double pitch, double roll) {
    }
}
