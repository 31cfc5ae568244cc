/*
 * Implements a kinetic radar block that scans nearby Sable sub-level structures, narrows them to a
 * forward cone for fire control, and drives a target lock and missile launch from three
 * receive-only redstone-link frequencies. Each server tick, tick() pulls the cone targets, which
 * are cached for five ticks and built on the cached range scan. It then keeps the tracked and
 * confirmed target IDs valid, and reacts to rising signal edges: switch cycles the tracked target,
 * confirm toggles the lock, and launch fires from bound pylons. Frequency items, bound launcher
 * slots and lock IDs persist through write/read, and every state change ends with setChanged plus
 * a client sync.
 */
package com.torsavik.aeroengineering.content.blockentity;

import com.torsavik.aeroengineering.config.ModConfigs;
import com.torsavik.aeroengineering.content.block.AirborneRadarBlock;
import com.torsavik.aeroengineering.content.engine.EngineMonitorEntry;
import com.torsavik.aeroengineering.content.engine.IEngineMonitorable;
import com.torsavik.aeroengineering.content.entity.MissileTargeting;
import com.simibubi.create.Create;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.simulated_team.simulated.content.blocks.util.AbstractDirectionalAxisBlock;
import dev.simulated_team.simulated.content.blocks.velocity_sensor.VelocitySensorBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Up to eight missile pylons can be bound to one radar. A slot number handed out to callers is
 * always array index plus one, so slot 1 is index 0. Range scales with rotation speed, and only
 * the cone in front of the craft can be locked or fired on.
 */
public class AirborneRadarBlockEntity extends KineticBlockEntity implements IEngineMonitorable {
    /**
     * Half-angle in degrees of the horizontal fire-control cone, so the full cone is 58 degrees
     * wide; cos(29°) ≈ 0.8746 is the dot-product threshold used in filterFireControlTargets.
     */
    public static final double AIM_SCAN_HALF_ANGLE = 29.0D;
    public static final int MAX_BOUND_LAUNCHERS = 8;

    /**
     * Six frequency slots in three adjacent pairs: switch uses 0–1, confirm 2–3, launch 4–5. Each
     * offset names the first slot of its pair and getFrequencyKey reads offset and offset + 1.
     */
    private static final int FREQUENCY_SLOTS = 6;
    private static final int SWITCH_FREQUENCY_OFFSET = 0;
    private static final int CONFIRM_FREQUENCY_OFFSET = 2;
    private static final int LAUNCH_FREQUENCY_OFFSET = 4;
    /**
     * Cap on contacts per range scan; the scan loop stops adding once this many are found.
     */
    private static final int MAX_CONTACTS = 32;
    /**
     * Game ticks between rescans, used by both the range scan cache and the fire-control cache.
     */
    private static final int RADAR_SCAN_INTERVAL = 5;

    /**
     * Holds single-count copies of the items that define the three link frequencies; changing one
     * re-keys the links via setFrequencyItem.
     */
    private final ItemStackHandler frequencyItems = new ItemStackHandler(FREQUENCY_SLOTS);
    private final RadarLink switchLockLink = new RadarLink(SWITCH_FREQUENCY_OFFSET);
    private final RadarLink confirmLockLink = new RadarLink(CONFIRM_FREQUENCY_OFFSET);
    private final RadarLink launchLink = new RadarLink(LAUNCH_FREQUENCY_OFFSET);
    /**
     * Null means a free slot; a BoundLauncher with a null pos is a reserved slot awaiting its
     * pylon.
     */
    private final BoundLauncher[] boundLaunchers = new BoundLauncher[MAX_BOUND_LAUNCHERS];

    /**
     * Guard flags so registerLinks and unregisterLinks never add or remove the same link twice
     * with the network handler.
     */
    private boolean switchLinkRegistered;
    private boolean confirmLinkRegistered;
    private boolean launchLinkRegistered;
    /**
     * Last strengths delivered by the link network; tick treats any value above zero as an active
     * signal, but only while the matching frequency pair holds an item.
     */
    private int switchReceivedStrength;
    private int confirmReceivedStrength;
    private int launchReceivedStrength;
    /**
     * Previous-tick activity per signal, used for rising-edge detection so a held signal triggers
     * its action once.
     */
    private boolean lastSwitchSignalActive;
    private boolean lastConfirmSignalActive;
    private boolean lastLaunchSignalActive;
    /**
     * Canonical chain ID of the target currently highlighted; confirmedTargetId is the locked one,
     * and while it is set tick forces tracked to equal it.
     */
    private UUID trackedTargetId;
    private UUID confirmedTargetId;
    private boolean invertVelocitySensorForward;
    /**
     * Next game times at which a throttled sync or rescan may run; Long.MIN_VALUE makes the first
     * check always pass, and invalidateRadarCache resets the scan ones to that value.
     */
    private long nextClientSyncTime = Long.MIN_VALUE;
    private long nextRadarScanTime = Long.MIN_VALUE;
    private long nextFireControlScanTime = Long.MIN_VALUE;
    /**
     * Immutable results of the last scans, returned unchanged until the matching scan time is
     * reached.
     */
    private List<RadarContact> cachedRadarContacts = List.of();
    private List<RadarContact> cachedFireControlTargets = List.of();
    /**
     * Set only when calculateStressApplied runs; the monitor reads this stored value, so it shows
     * 0 until the kinetic network has asked for stress.
     */
    private float lastStressApplied;

    public AirborneRadarBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Claims the first free slot without a position and returns its 1-based number, or -1 when all
     * eight are taken. Example: with indices 0 and 1 filled, index 2 is reserved and 3 is
     * returned.
     */
    public int reserveLauncherBinding() {
        for (int i = 0; i < boundLaunchers.length; i++) {
            if (boundLaunchers[i] == null) {
                boundLaunchers[i] = BoundLauncher.reserveOnly();
                setChanged();
                syncToClient(true);
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * Converts the 1-based slot number to an index, ignoring numbers outside 1–8, and overwrites
     * whatever is in that slot, reserved or not, with the pylon position.
     */
    public void registerBoundLauncher(int slotNumber, BlockPos launcherPos) {
        int index = slotNumber - 1;
        if (index < 0 || index >= boundLaunchers.length) {
            return;
        }

        boundLaunchers[index] = BoundLauncher.placed(launcherPos);
        setChanged();
        syncToClient(true);
    }

    /**
     * Only frees the slot when it holds this exact position, so a stale unbind from a pylon no
     * longer in that slot leaves a newer binding untouched; reserved slots with no position are
     * never freed here.
     */
    public void unregisterBoundLauncher(int slotNumber, BlockPos launcherPos) {
        int index = slotNumber - 1;
        if (index < 0 || index >= boundLaunchers.length) {
            return;
        }

        BoundLauncher launcher = boundLaunchers[index];
        if (launcher != null && launcher.pos() != null && launcher.pos().equals(launcherPos)) {
            boundLaunchers[index] = null;
            setChanged();
            syncToClient(true);
        }
    }

    /**
     * Clears every slot and, for any pylon still present at a stored position, also tells that
     * pylon to drop its binding to this radar. Sync and save happen only if at least one slot was
     * filled.
     */
    public void clearBoundLaunchers() {
        boolean changed = false;
        for (int i = 0; i < boundLaunchers.length; i++) {
            BoundLauncher launcher = boundLaunchers[i];
            if (launcher == null) {
                continue;
            }

            if (level != null && launcher.pos() != null
                    && level.getBlockEntity(launcher.pos()) instanceof AirToAirMissilePylonBlockEntity pylon) {
                pylon.clearRadarBinding(worldPosition);
            }

            boundLaunchers[i] = null;
            changed = true;
        }

        if (changed) {
            setChanged();
            syncToClient(true);
        }
    }

    /**
     * Links are registered here rather than in the constructor because registerLinks needs a
     * non-null server level.
     */
    @Override
    public void initialize() {
        super.initialize();
        registerLinks();
    }

    /**
     * Removes the links from Create's redstone network before the block entity is torn down, so
     * the handler stops delivering signals to it.
     */
    @Override
    public void invalidate() {
        unregisterLinks();
        super.invalidate();
    }

    /**
     * Server-only. Order matters: the target is validated against the current cone first, so
     * switch, confirm and launch all act on an up-to-date lock. The last-active flags are updated
     * only after all three checks so each rising edge is seen exactly once.
     */
    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) {
            return;
        }

        List<RadarContact> eligibleTargets = getFireControlTargets(level);
        boolean changed = validateAndAutoSelectTarget(eligibleTargets);
        boolean switchActive = switchReceivedStrength > 0 && hasFrequency(SWITCH_FREQUENCY_OFFSET);
        boolean confirmActive = confirmReceivedStrength > 0 && hasFrequency(CONFIRM_FREQUENCY_OFFSET);
        boolean launchActive = launchReceivedStrength > 0 && hasFrequency(LAUNCH_FREQUENCY_OFFSET);

        // Cycling is blocked while a target is confirmed, so a switch pulse cannot move a locked
        // target.
        if (switchActive && !lastSwitchSignalActive && confirmedTargetId == null) {
            cycleTrackedTarget(eligibleTargets);
            changed = true;
        }

        // Confirm toggles: it locks the tracked target when unlocked, unlocks when locked, and
        // does nothing useful when nothing is tracked, though changed is still set.
        if (confirmActive && !lastConfirmSignalActive) {
            if (confirmedTargetId == null && trackedTargetId != null) {
                confirmedTargetId = trackedTargetId;
            } else if (confirmedTargetId != null) {
                confirmedTargetId = null;
            }
            changed = true;
        }

        // A launch pulse needs a confirmed target; after a successful launch both IDs are cleared,
        // and the next tick's validation auto-selects the nearest eligible target again.
        if (launchActive && !lastLaunchSignalActive && confirmedTargetId != null) {
            if (tryLaunchBoundMissile(confirmedTargetId)) {
                confirmedTargetId = null;
                trackedTargetId = null;
                changed = true;
            }
        }

        lastSwitchSignalActive = switchActive;
        lastConfirmSignalActive = confirmActive;
        lastLaunchSignalActive = launchActive;

        if (changed) {
            setChanged();
            syncToClient(true);
        }
    }

    /**
     * Stress is a flat configured value, independent of speed; the result is also cached for the
     * monitor display.
     */
    @Override
    public float calculateStressApplied() {
        this.lastStressApplied = (float) ModConfigs.SERVER.airborneRadarStressImpact.getAsDouble();
        return this.lastStressApplied;
    }

    /**
     * Range grows linearly with rotation speed in either direction. Example: at 64 rpm with a
     * multiplier of 2.0, range is 128 blocks; at 0 rpm it is 0 and the scan returns no contacts.
     */
    public double getScanRange() {
        return Math.abs(getSpeed()) * ModConfigs.SERVER.airborneRadarRangeMultiplier.getAsDouble();
    }

    /**
     * Returns the cached range scan with each contact tagged by the current lock state. The
     * ownSubLevel argument only matters on ticks where a rescan actually runs.
     */
    public List<RadarContact> getRadarContacts(Level level, SubLevel ownSubLevel) {
        return withLockState(scanRadarContacts(level, ownSubLevel));
    }

    /**
     * Same lock-state tagging, applied to the cone-filtered, distance-sorted targets.
     */
    public List<RadarContact> getFireControlContacts(Level level) {
        return withLockState(getFireControlTargets(level));
    }

    /**
     * Counts pylons with a stored position as total, and as ready only when the pylon block entity
     * is still there, holds a launch-ready assembled missile and is not cooling down. Reserved
     * slots count toward neither number.
     */
    public LauncherLoadout getLauncherLoadout() {
        int total = 0;
        int ready = 0;
        for (BoundLauncher launcher : boundLaunchers) {
            if (launcher == null || launcher.pos() == null) {
                continue;
            }

            total++;
            if (level != null
                    && level.getBlockEntity(launcher.pos()) instanceof AirToAirMissilePylonBlockEntity pylon
                    && pylon.hasLaunchReadyAssembledMissile()
                    && !pylon.isCoolingDown()) {
                ready++;
            }
        }

        return new LauncherLoadout(ready, total);
    }

    /**
     * Flipping the sensor direction changes the cone, so any lock is dropped and both caches are
     * invalidated to force a fresh scan next tick.
     */
    public void setInvertVelocitySensorForward(boolean invertVelocitySensorForward) {
        if (this.invertVelocitySensorForward == invertVelocitySensorForward) {
            return;
        }

        this.invertVelocitySensorForward = invertVelocitySensorForward;
        this.trackedTargetId = null;
        this.confirmedTargetId = null;
        invalidateRadarCache();
        setChanged();
        syncToClient(true);
    }

    /**
     * Cached separately from the range scan but on the same five-tick interval. The origin is the
     * block centre projected out of its sub-level, and forward comes from the sensor, motion or
     * facing fallback chain.
     */
    private List<RadarContact> getFireControlTargets(Level level) {
        long gameTime = level.getGameTime();
        if (gameTime < nextFireControlScanTime) {
            return cachedFireControlTargets;
        }

        SubLevel ownSubLevel = Sable.HELPER.getContaining(level, worldPosition);
        Vec3 origin = getProjectedRadarOrigin(level);
        Vec3 forward = getFireControlForward(level, ownSubLevel, origin);
        cachedFireControlTargets = filterFireControlTargets(scanRadarContacts(level, ownSubLevel), origin, forward);
        nextFireControlScanTime = gameTime + RADAR_SCAN_INTERVAL;
        return cachedFireControlTargets;
    }

    /**
     * Finds structures in a cube around the projected origin, groups connected sub-levels into one
     * contact, skips the radar's own structure, and keeps those whose centre lies within the range
     * sphere.
     */
    private List<RadarContact> scanRadarContacts(Level level, SubLevel ownSubLevel) {
        long gameTime = level.getGameTime();
        if (gameTime < nextRadarScanTime) {
            return cachedRadarContacts;
        }

        double range = getScanRange();
        // Near-zero range short-circuits the scan but still schedules the next one, so a stopped
        // radar does not query Sable every tick.
        if (range <= 0.01D) {
            cachedRadarContacts = List.of();
            nextRadarScanTime = gameTime + RADAR_SCAN_INTERVAL;
            return cachedRadarContacts;
        }

        Vec3 origin = getProjectedRadarOrigin(level);
        BoundingBox3d scanBox = new BoundingBox3d(
                origin.x - range,
                origin.y - range,
                origin.z - range,
                origin.x + range,
                origin.y + range,
                origin.z + range
        );
        // The radar's own structure is identified by its sub-level UUID; null when the radar sits
        // directly in the world, in which case nothing is skipped as own.
        UUID ownId = ownSubLevel == null ? null : ownSubLevel.getUniqueId();
        double rangeSqr = range * range;
        List<RadarContact> contacts = new ArrayList<>();
        Set<UUID> visitedChains = new HashSet<>();

        for (SubLevel subLevel : Sable.HELPER.getAllIntersecting(level, scanBox)) {
            if (subLevel == null || subLevel.isRemoved()) {
                continue;
            }

            // A structure and everything connected to it form one chain; removed members are
            // dropped before the chain is used.
            List<SubLevel> chain = SubLevelHelper.getConnectedChain(subLevel).stream()
                    .filter(candidate -> candidate != null && !candidate.isRemoved())
                    .toList();
            if (chain.isEmpty()) {
                continue;
            }

            // Each chain is visited once: any member found by the intersection query yields the
            // same minimum UUID, so a second member of an already-seen chain is skipped.
            UUID contactId = getCanonicalChainId(chain);
            if (!visitedChains.add(contactId)) {
                continue;
            }
            // Excludes the whole chain if any member is the radar's own sub-level, so parts
            // attached to the radar's craft never appear as contacts.
            if (ownId != null && chain.stream().anyMatch(candidate -> ownId.equals(candidate.getUniqueId()))) {
                continue;
            }
            if (chain.stream().noneMatch(candidate -> candidate.boundingBox().intersects(scanBox))) {
                continue;
            }

            // The distance test uses the centre of the intersecting sub-level, not of the whole
            // chain, so a large chain can be skipped when this member's centre falls outside
            // range.
            Vec3 centerPos = MissileTargeting.getSableStructureCenter(subLevel);
            double distanceSqr = centerPos.distanceToSqr(origin);
            if (distanceSqr > rangeSqr) {
                continue;
            }

            contacts.add(new RadarContact(contactId, centerPos, Math.sqrt(distanceSqr), getChainName(chain), RadarLockState.NONE));
            if (contacts.size() >= MAX_CONTACTS) {
                break;
            }
        }

        // Stored as an immutable copy so callers cannot alter the cache shared between ticks.
        cachedRadarContacts = List.copyOf(contacts);
        nextRadarScanTime = gameTime + RADAR_SCAN_INTERVAL;
        return cachedRadarContacts;
    }

    /**
     * The smallest UUID in the chain serves as a stable contact ID, independent of which member
     * the query returned first. orElseThrow is only reached for a non-empty chain because the
     * caller skips empty ones.
     */
    private static UUID getCanonicalChainId(List<SubLevel> chain) {
        return chain.stream()
                .map(SubLevel::getUniqueId)
                .min(UUID::compareTo)
                .orElseThrow();
    }

    /**
     * Uses the first member's name and adds the count of other members. Example: a three-member
     * chain becomes "Name +2".
     */
    private static String getChainName(List<SubLevel> chain) {
        String baseName = chain.getFirst().getName();
        if (chain.size() <= 1) {
            return baseName;
        }

        return baseName + " +" + (chain.size() - 1);
    }

    /**
     * Rebuilds each contact with its lock state; confirmed takes precedence over tracked when both
     * IDs match the same contact.
     */
    private List<RadarContact> withLockState(List<RadarContact> contacts) {
        if (contacts.isEmpty()) {
            return contacts;
        }

        List<RadarContact> marked = new ArrayList<>(contacts.size());
        for (RadarContact contact : contacts) {
            RadarLockState state = Objects.equals(contact.id(), confirmedTargetId)
                    ? RadarLockState.CONFIRMED
                    : Objects.equals(contact.id(), trackedTargetId) ? RadarLockState.TRACKED : RadarLockState.NONE;
            marked.add(new RadarContact(contact.id(), contact.position(), contact.distance(), contact.name(), state));
        }

        return List.copyOf(marked);
    }

    /**
     * The cone test ignores height: both forward and each contact offset are flattened to the
     * horizontal plane. Example: a contact 20 ahead and 10 to the side has dot 20/√500 ≈ 0.894 ≥
     * 0.8746 and passes, while 20 ahead and 12 to the side gives ≈ 0.857 and fails.
     */
    private List<RadarContact> filterFireControlTargets(List<RadarContact> contacts, Vec3 origin, Vec3 forward) {
        if (contacts.isEmpty()) {
            return List.of();
        }

        Vec3 horizontalForward = new Vec3(forward.x, 0.0D, forward.z);
        // A straight-up or straight-down forward vector has no horizontal heading, so no cone
        // exists and nothing is eligible.
        if (horizontalForward.lengthSqr() <= 1.0E-6D) {
            return List.of();
        }

        horizontalForward = horizontalForward.normalize();
        double minDot = Math.cos(Math.toRadians(AIM_SCAN_HALF_ANGLE));
        Vec3 finalHorizontalForward = horizontalForward;
        return contacts.stream()
                .filter(contact -> {
                    Vec3 relative = contact.position().subtract(origin);
                    Vec3 horizontalRelative = new Vec3(relative.x, 0.0D, relative.z);
                    // Contacts within one block horizontally are excluded, since their direction
                    // is too unstable to test against the cone.
                    if (horizontalRelative.lengthSqr() <= 1.0D) {
                        return false;
                    }

                    return horizontalRelative.normalize().dot(finalHorizontalForward) >= minDot;
                })
                .sorted(Comparator.comparingDouble(RadarContact::distance))
                .toList();
    }

    /**
     * Returns true when either ID changed. A confirmed target that leaves the eligible list drops
     * both IDs. A valid confirmed target pins tracked to it. Otherwise a still-eligible tracked
     * target is kept, and only when it is gone does tracking jump to the nearest one or to null.
     */
    private boolean validateAndAutoSelectTarget(List<RadarContact> eligibleTargets) {
        if (confirmedTargetId != null) {
            boolean confirmedStillValid = eligibleTargets.stream().anyMatch(contact -> Objects.equals(contact.id(), confirmedTargetId));
            if (!confirmedStillValid) {
                UUID oldConfirmed = confirmedTargetId;
                UUID oldTracked = trackedTargetId;
                confirmedTargetId = null;
                trackedTargetId = null;
                return oldConfirmed != null || !Objects.equals(oldTracked, trackedTargetId);
            }
            UUID oldTracked = trackedTargetId;
            trackedTargetId = confirmedTargetId;
            return !Objects.equals(oldTracked, trackedTargetId);
        }

        boolean trackedStillValid = eligibleTargets.stream().anyMatch(contact -> Objects.equals(contact.id(), trackedTargetId));
        if (trackedStillValid) {
            return false;
        }

        UUID oldTracked = trackedTargetId;
        trackedTargetId = eligibleTargets.isEmpty() ? null : eligibleTargets.getFirst().id();
        return !Objects.equals(oldTracked, trackedTargetId);
    }

    /**
     * Advances to the next eligible target and wraps around. Example with [A, B, C]: tracked B
     * (index 1) becomes C, tracked C becomes A via (2 + 1) % 3, and an unknown or null tracked ID
     * gives index -1 and so selects A.
     */
    private void cycleTrackedTarget(List<RadarContact> eligibleTargets) {
        if (eligibleTargets.isEmpty()) {
            trackedTargetId = null;
            return;
        }

        int currentIndex = -1;
        for (int i = 0; i < eligibleTargets.size(); i++) {
            if (Objects.equals(eligibleTargets.get(i).id(), trackedTargetId)) {
                currentIndex = i;
                break;
            }
        }

        trackedTargetId = eligibleTargets.get((currentIndex + 1) % eligibleTargets.size()).id();
    }

    /**
     * Tries pylons in slot order and stops at the first whose launch call reports success, so at
     * most one missile fires per pulse. Reserved slots without a position are skipped.
     */
    private boolean tryLaunchBoundMissile(UUID targetId) {
        if (level == null || level.isClientSide) {
            return false;
        }

        for (BoundLauncher launcher : boundLaunchers) {
            if (launcher == null || launcher.pos() == null) {
                continue;
            }

            if (level.getBlockEntity(launcher.pos()) instanceof AirToAirMissilePylonBlockEntity pylon && pylon.launch(null, targetId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The block centre in plot-local coordinates is passed through Sable's projection so scans and
     * distances work in the shared world frame.
     */
    private Vec3 getProjectedRadarOrigin(Level level) {
        return Sable.HELPER.projectOutOfSubLevel(level, Vec3.atCenterOf(worldPosition));
    }

    /**
     * Forward is chosen in priority order: nearest velocity sensor on the same structure, then the
     * structure's own motion, then the radar block's facing.
     */
    private Vec3 getFireControlForward(Level level, SubLevel ownSubLevel, Vec3 origin) {
        Vec3 sensorForward = getVelocitySensorForward(ownSubLevel);
        if (sensorForward != null) {
            return sensorForward;
        }

        Vec3 velocityForward = getProjectedVelocityForward(ownSubLevel);
        if (velocityForward != null) {
            return velocityForward;
        }

        return getProjectedBlockForward(level, origin);
    }

    /**
     * Builds a unit horizontal forward from the nearest velocity sensor's axis. It is negated once
     * if the sensor's max-speed value is negative and once more if the invert option is set, then
     * rotated by the sub-level orientation. Returns null off a sub-level, without a sensor, or
     * when the result points straight up or down.
     */
    @Nullable
    private Vec3 getVelocitySensorForward(SubLevel ownSubLevel) {
        if (ownSubLevel == null) {
            return null;
        }

        VelocitySensorBlockEntity velocitySensor = findNearestVelocitySensor(ownSubLevel);
        if (velocitySensor == null) {
            return null;
        }

        Direction positiveDirection = AbstractDirectionalAxisBlock.getDirectionOfAxis(velocitySensor.getBlockState());
        if (positiveDirection == null) {
            return null;
        }

        Vector3d forward = new Vector3d(
                positiveDirection.getStepX(),
                positiveDirection.getStepY(),
                positiveDirection.getStepZ()
        );

        if (velocitySensor.getMaxSpeed() != null && velocitySensor.getMaxSpeed().getValue() < 0) {
            forward.negate();
        }

        if (invertVelocitySensorForward) {
            forward.negate();
        }

        ownSubLevel.logicalPose().orientation().transform(forward);
        Vec3 result = new Vec3(forward.x, 0.0D, forward.z);
        return result.lengthSqr() <= 1.0E-6D ? null : result.normalize();
    }

    /**
     * Searches only loaded chunks of the radar's own plot. Both positions are raw plot-local
     * coordinates, so distances compare within the structure's frame; ties keep the first sensor
     * found.
     */
    @Nullable
    private VelocitySensorBlockEntity findNearestVelocitySensor(SubLevel ownSubLevel) {
        VelocitySensorBlockEntity best = null;
        double bestDistSqr = Double.MAX_VALUE;
        Vec3 radarLocalCenter = Vec3.atCenterOf(worldPosition);

        for (PlotChunkHolder chunkHolder : ownSubLevel.getPlot().getLoadedChunks()) {
            LevelChunk chunk = chunkHolder.getChunk();
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (!(blockEntity instanceof VelocitySensorBlockEntity velocitySensor)) {
                    continue;
                }

                double distSqr = Vec3.atCenterOf(velocitySensor.getBlockPos()).distanceToSqr(radarLocalCenter);
                if (distSqr < bestDistSqr) {
                    bestDistSqr = distSqr;
                    best = velocitySensor;
                }
            }
        }

        return best;
    }

    /**
     * Estimates velocity from the block centre's position under the current and previous pose,
     * scaled by 20 to a per-second value. Example: a 0.05-block shift per tick gives 1 block/s and
     * a normalised direction. Below 0.05 blocks/s, a squared length of 0.0025, it is treated as
     * stationary and null is returned.
     */
    private Vec3 getProjectedVelocityForward(SubLevel ownSubLevel) {
        if (ownSubLevel == null) {
            return null;
        }

        Vector3d localPos = new Vector3d(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D);
        Vector3d current = ownSubLevel.logicalPose().transformPosition(localPos, new Vector3d());
        Vector3d previous = ownSubLevel.lastPose().transformPosition(localPos, new Vector3d());
        Vec3 velocity = new Vec3(current.x - previous.x, current.y - previous.y, current.z - previous.z).scale(20.0D);
        return velocity.lengthSqr() > 0.0025D ? velocity.normalize() : null;
    }

    /**
     * Projects a point one block in front of the facing side and takes the direction from the
     * projected origin. If projection collapses the two points together, the unrotated facing
     * normal is used instead.
     */
    private Vec3 getProjectedBlockForward(Level level, Vec3 origin) {
        Vec3 localFront = Vec3.atCenterOf(worldPosition).relative(getBlockState().getValue(AirborneRadarBlock.FACING), 1.0D);
        Vec3 projectedFront = Sable.HELPER.projectOutOfSubLevel(level, localFront);
        Vec3 forward = projectedFront.subtract(origin);
        return forward.lengthSqr() <= 1.0E-5D
                ? Vec3.atLowerCornerOf(getBlockState().getValue(AirborneRadarBlock.FACING).getNormal()).normalize()
                : forward.normalize();
    }

    /**
     * Returns a detached copy with per-slot stack copies, so editing it does not touch the radar's
     * frequencies; changes go back through setFrequencyItem.
     */
    public ItemStackHandler copyFrequencyItems() {
        ItemStackHandler copy = new ItemStackHandler(FREQUENCY_SLOTS);
        for (int slot = 0; slot < FREQUENCY_SLOTS; slot++) {
            copy.setStackInSlot(slot, frequencyItems.getStackInSlot(slot).copy());
        }

        return copy;
    }

    /**
     * Stores a one-item copy of the stack. A matching item with the same components is ignored.
     * Otherwise links are removed before the slot changes and re-added after, so the network picks
     * them up under their new frequency key. Strengths and edge flags are cleared so a stale
     * signal cannot fire an action.
     */
    public void setFrequencyItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= FREQUENCY_SLOTS) {
            return;
        }

        ItemStack copy = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        if (ItemStack.isSameItemSameComponents(frequencyItems.getStackInSlot(slot), copy)) {
            return;
        }

        unregisterLinks();
        frequencyItems.setStackInSlot(slot, copy);
        this.switchReceivedStrength = 0;
        this.confirmReceivedStrength = 0;
        this.launchReceivedStrength = 0;
        this.lastSwitchSignalActive = false;
        this.lastConfirmSignalActive = false;
        this.lastLaunchSignalActive = false;
        invalidateRadarCache();
        setChanged();
        syncToClient(true);
        registerLinks();
    }

    /**
     * Reports 0 while the frequency pair is empty, matching how tick ignores strength without a
     * frequency.
     */
    public int getSwitchReceivedStrength() {
        return hasFrequency(SWITCH_FREQUENCY_OFFSET) ? switchReceivedStrength : 0;
    }

    public int getConfirmReceivedStrength() {
        return hasFrequency(CONFIRM_FREQUENCY_OFFSET) ? confirmReceivedStrength : 0;
    }

    public int getLaunchReceivedStrength() {
        return hasFrequency(LAUNCH_FREQUENCY_OFFSET) ? launchReceivedStrength : 0;
    }

    /**
     * Requires this exact block entity to still be at its position and the player to be within 8
     * blocks of its centre (64 squared).
     */
    public boolean canPlayerUse(Player player) {
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    /**
     * Monitor rows show absolute speed, computed range, the last cached stress value and a lock
     * summary where confirmed outranks tracking.
     */
    @Override
    public List<EngineMonitorEntry> getMonitorEntries(boolean isPlayerSneaking) {
        double range = getScanRange();
        List<EngineMonitorEntry> entries = new ArrayList<>();
        entries.add(EngineMonitorEntry.of("speed", Component.translatable("tooltip.aeroengineering.label.rotation_speed"),
                Component.literal(String.format(Locale.ROOT, "%.1f rpm", Math.abs(getSpeed())))));
        entries.add(EngineMonitorEntry.of("range", Component.translatable("tooltip.aeroengineering.label.radar_range"),
                Component.literal(String.format(Locale.ROOT, "%.0f m", range))));
        entries.add(new EngineMonitorEntry("stress", Component.translatable("tooltip.aeroengineering.label.stress_impact"),
                Component.literal(String.format(Locale.ROOT, "%.1f su", lastStressApplied)), ChatFormatting.AQUA));
        entries.add(EngineMonitorEntry.of("lock", Component.translatable("tooltip.aeroengineering.label.radar_lock"),
                Component.literal(confirmedTargetId != null ? "confirmed" : (trackedTargetId != null ? "tracking" : "none"))));
        return List.copyOf(entries);
    }

    /**
     * Full save and client packet. Target IDs are written only when set, and read restores them to
     * null when the keys are absent.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        FrequencyStackSerialization.write(tag, registries, "Frequencies", frequencyItems);
        tag.putInt("SwitchReceivedStrength", switchReceivedStrength);
        tag.putInt("ConfirmReceivedStrength", confirmReceivedStrength);
        tag.putInt("LaunchReceivedStrength", launchReceivedStrength);
        tag.putBoolean("InvertVelocitySensorForward", invertVelocitySensorForward);
        writeBoundLaunchers(tag);
        if (trackedTargetId != null) {
            tag.putUUID("TrackedTarget", trackedTargetId);
        }
        if (confirmedTargetId != null) {
            tag.putUUID("ConfirmedTarget", confirmedTargetId);
        }
    }

    /**
     * Writes only frequencies, the invert option and launcher slots, leaving out received
     * strengths and target IDs.
     */
    @Override
    public void writeSafe(CompoundTag tag, HolderLookup.Provider registries) {
        super.writeSafe(tag, registries);
        FrequencyStackSerialization.write(tag, registries, "Frequencies", frequencyItems);
        tag.putBoolean("InvertVelocitySensorForward", invertVelocitySensorForward);
        writeBoundLaunchers(tag);
    }

    /**
     * If links were registered, they are removed before loading and re-added after, so the network
     * re-keys them to the loaded frequencies. Before initialize nothing is registered, so loading
     * does not register links on its own.
     */
    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        boolean wasSwitchRegistered = this.switchLinkRegistered;
        boolean wasConfirmRegistered = this.confirmLinkRegistered;
        boolean wasLaunchRegistered = this.launchLinkRegistered;
        if (wasSwitchRegistered || wasConfirmRegistered || wasLaunchRegistered) {
            unregisterLinks();
        }

        super.read(tag, registries, clientPacket);
        FrequencyStackSerialization.read(tag, registries, "Frequencies", frequencyItems);
        switchReceivedStrength = tag.getInt("SwitchReceivedStrength");
        confirmReceivedStrength = tag.getInt("ConfirmReceivedStrength");
        launchReceivedStrength = tag.getInt("LaunchReceivedStrength");
        invertVelocitySensorForward = tag.getBoolean("InvertVelocitySensorForward");
        readBoundLaunchers(tag);
        trackedTargetId = tag.hasUUID("TrackedTarget") ? tag.getUUID("TrackedTarget") : null;
        confirmedTargetId = tag.hasUUID("ConfirmedTarget") ? tag.getUUID("ConfirmedTarget") : null;

        if (wasSwitchRegistered || wasConfirmRegistered || wasLaunchRegistered) {
            registerLinks();
        }
    }

    /**
     * Only filled slots are written, each with its index; a reserved slot has no Pos entry.
     */
    private void writeBoundLaunchers(CompoundTag tag) {
        ListTag list = new ListTag();
        for (int i = 0; i < boundLaunchers.length; i++) {
            BoundLauncher launcher = boundLaunchers[i];
            if (launcher == null) {
                continue;
            }

            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", i);
            entry.putBoolean("Reserved", launcher.reserved());
            if (launcher.pos() != null) {
                entry.put("Pos", NbtUtils.writeBlockPos(launcher.pos()));
            }
            list.add(entry);
        }

        tag.put("BoundLaunchers", list);
    }

    /**
     * Every slot is cleared first so slots missing from the tag end up free. Out-of-range indices
     * are skipped, and an entry without a position is always treated as reserved.
     */
    private void readBoundLaunchers(CompoundTag tag) {
        for (int i = 0; i < boundLaunchers.length; i++) {
            boundLaunchers[i] = null;
        }

        ListTag list = tag.getList("BoundLaunchers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getInt("Slot");
            if (slot < 0 || slot >= boundLaunchers.length) {
                continue;
            }

            @Nullable BlockPos pos = NbtUtils.readBlockPos(entry, "Pos").orElse(null);
            boolean reserved = entry.getBoolean("Reserved") || pos == null;
            boundLaunchers[slot] = new BoundLauncher(pos, reserved);
        }
    }

    /**
     * Unforced syncs go out at most once every 10 game ticks. A forced sync sends at once but also
     * restarts that 10-tick window.
     */
    private void syncToClient(boolean force) {
        if (level == null || level.isClientSide) {
            return;
        }

        long gameTime = level.getGameTime();
        if (!force && gameTime < nextClientSyncTime) {
            return;
        }

        nextClientSyncTime = gameTime + 10L;
        sendData();
    }

    /**
     * Long.MIN_VALUE makes the next cache check treat any game time as due, so both scans rerun on
     * the next call.
     */
    private void invalidateRadarCache() {
        nextRadarScanTime = Long.MIN_VALUE;
        nextFireControlScanTime = Long.MIN_VALUE;
    }

    /**
     * Each link is told to treat its first delivered signal as a baseline before joining the
     * network, so a signal already present on that frequency does not count as a fresh press.
     */
    private void registerLinks() {
        if (level == null || level.isClientSide) {
            return;
        }

        if (!switchLinkRegistered) {
            switchLockLink.suppressNextSignal();
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, switchLockLink);
            switchLinkRegistered = true;
        }
        if (!confirmLinkRegistered) {
            confirmLockLink.suppressNextSignal();
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, confirmLockLink);
            confirmLinkRegistered = true;
        }
        if (!launchLinkRegistered) {
            launchLink.suppressNextSignal();
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, launchLink);
            launchLinkRegistered = true;
        }
    }

    private void unregisterLinks() {
        if (level == null || level.isClientSide) {
            return;
        }

        if (switchLinkRegistered) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, switchLockLink);
            switchLinkRegistered = false;
        }
        if (confirmLinkRegistered) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, confirmLockLink);
            confirmLinkRegistered = false;
        }
        if (launchLinkRegistered) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, launchLink);
            launchLinkRegistered = false;
        }
    }

    /**
     * The network key is the pair of frequencies from the two adjacent slots starting at offset;
     * an empty slot still contributes its frequency value.
     */
    private Couple<RedstoneLinkNetworkHandler.Frequency> getFrequencyKey(int offset) {
        return Couple.create(
                RedstoneLinkNetworkHandler.Frequency.of(frequencyItems.getStackInSlot(offset)),
                RedstoneLinkNetworkHandler.Frequency.of(frequencyItems.getStackInSlot(offset + 1))
        );
    }

    /**
     * A pair counts as set when either of its two slots holds an item.
     */
    private boolean hasFrequency(int offset) {
        return !frequencyItems.getStackInSlot(offset).isEmpty() || !frequencyItems.getStackInSlot(offset + 1).isEmpty();
    }

    /**
     * One receive-only link per signal. It writes into the outer block entity's strength and edge
     * fields chosen by its offset, and invalidates the scan caches on any change.
     */
    private final class RadarLink implements IRedstoneLinkable {
        private final int offset;
        private boolean suppressNextSignal;

        private RadarLink(int offset) {
            this.offset = offset;
        }

        private void suppressNextSignal() {
            this.suppressNextSignal = true;
        }

        /**
         * Always transmits 0, so the radar only listens on its frequencies.
         */
        @Override
        public int getTransmittedStrength() {
            return 0;
        }

        // The signal delivered when the link joins is the edge baseline: one already held is no new press.
        @Override
        public void setReceivedStrength(int power) {
            // The first signal after joining, or any change in strength, updates that signal's
            // strength. Only the first signal also seeds the last-active flag, so tick sees no
            // edge. The launch branch is the fallback for any offset other than switch or confirm.
            if (offset == SWITCH_FREQUENCY_OFFSET) {
                if (suppressNextSignal || AirborneRadarBlockEntity.this.switchReceivedStrength != power) {
                    AirborneRadarBlockEntity.this.switchReceivedStrength = power;
                    if (suppressNextSignal) {
                        AirborneRadarBlockEntity.this.lastSwitchSignalActive = power > 0;
                    }
                    AirborneRadarBlockEntity.this.invalidateRadarCache();
                    AirborneRadarBlockEntity.this.setChanged();
                    AirborneRadarBlockEntity.this.syncToClient(false);
                }
            } else if (offset == CONFIRM_FREQUENCY_OFFSET) {
                if (suppressNextSignal || AirborneRadarBlockEntity.this.confirmReceivedStrength != power) {
                    AirborneRadarBlockEntity.this.confirmReceivedStrength = power;
                    if (suppressNextSignal) {
                        AirborneRadarBlockEntity.this.lastConfirmSignalActive = power > 0;
                    }
                    AirborneRadarBlockEntity.this.invalidateRadarCache();
                    AirborneRadarBlockEntity.this.setChanged();
                    AirborneRadarBlockEntity.this.syncToClient(false);
                }
            } else if (suppressNextSignal || AirborneRadarBlockEntity.this.launchReceivedStrength != power) {
                AirborneRadarBlockEntity.this.launchReceivedStrength = power;
                if (suppressNextSignal) {
                    AirborneRadarBlockEntity.this.lastLaunchSignalActive = power > 0;
                }
                AirborneRadarBlockEntity.this.invalidateRadarCache();
                AirborneRadarBlockEntity.this.setChanged();
                AirborneRadarBlockEntity.this.syncToClient(false);
            }
            // Cleared after every delivery, so only the first signal after registration is treated
            // as a baseline.
            suppressNextSignal = false;
        }

        /**
         * Listens only while its frequency pair holds at least one item.
         */
        @Override
        public boolean isListening() {
            return AirborneRadarBlockEntity.this.hasFrequency(offset);
        }

        /**
         * The link stays alive only while the radar is loaded, not removed, and is still the block
         * entity at its own position.
         */
        @Override
        public boolean isAlive() {
            return AirborneRadarBlockEntity.this.level != null
                    && !AirborneRadarBlockEntity.this.isRemoved()
                    && !AirborneRadarBlockEntity.this.isChunkUnloaded()
                    && AirborneRadarBlockEntity.this.level.isLoaded(AirborneRadarBlockEntity.this.worldPosition)
                    && AirborneRadarBlockEntity.this.level.getBlockEntity(AirborneRadarBlockEntity.this.worldPosition) == AirborneRadarBlockEntity.this;
        }

        /**
         * Recomputed from the current slots on each call, so it reflects whatever frequency items
         * are present right now.
         */
        @Override
        public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
            return AirborneRadarBlockEntity.this.getFrequencyKey(offset);
        }

        @Override
        public BlockPos getLocation() {
            return AirborneRadarBlockEntity.this.worldPosition;
        }
    }

    public enum RadarLockState {
        NONE,
        TRACKED,
        CONFIRMED
    }

    /**
     * Distance is measured from the projected radar origin to the structure centre; lockState is
     * NONE in raw scans and filled in by withLockState.
     */
    public record RadarContact(UUID id, Vec3 position, double distance, String name, RadarLockState lockState) {
    }

    /**
     * ready counts pylons able to fire right now, and total counts slots with a stored position.
     */
    public record LauncherLoadout(int ready, int total) {
        public boolean hasLaunchers() {
            return total > 0;
        }
    }

    /**
     * A reserved slot has no position yet; placed stores an immutable position so later changes to
     * a mutable BlockPos cannot alter the binding.
     */
    private record BoundLauncher(@Nullable BlockPos pos, boolean reserved) {
        private static BoundLauncher reserveOnly() {
            return new BoundLauncher(null, true);
        }

        private static BoundLauncher placed(BlockPos pos) {
            return new BoundLauncher(pos.immutable(), false);
        }

        @Nullable
        @Override
        public BlockPos pos() {
            return pos;
        }
    }
}
