/*
 * Opens the exhaust cone's screen: the player's 36 inventory slots, then two frequency slots
 * holding one-item markers, plus one synced received-strength value. On the server, marker edits
 * go to the block entity, and the data slot reads its live strength. On the client, the menu is
 * built from the block entity named in the open packet, and the getter returns the synced copy.
 * Player slots take menu ids 0–35 and frequency slots 36–37, which the click handlers assume.
 */
package com.torsavik.aeroengineering.content.menu;

import com.torsavik.aeroengineering.content.blockentity.EngineExhaustConeBlockEntity;
import com.torsavik.aeroengineering.registry.ModMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class EngineExhaustConeMenu extends AbstractContainerMenu {
	private static final int PLAYER_SLOT_COUNT = 36;
	private static final int FREQUENCY_SLOT_COUNT = 2;

	private final Inventory playerInventory;
	@Nullable
	private final EngineExhaustConeBlockEntity exhaustCone;
	/**
	 * Working item store behind the two marker slots; it starts empty when no block entity was
	 * found.
	 */
	private final ItemStackHandler frequencyItems;
	private final boolean clientSide;

	/**
	 * Strength pushed from the server by the data slot; the getter uses it only on the client.
	 */
	private int clientReceivedStrength;

	public EngineExhaustConeMenu(final MenuType<?> type, final int id, final Inventory inventory, final RegistryFriendlyByteBuf extraData) {
		this(type, id, inventory, readExhaustCone(extraData));
	}

	public EngineExhaustConeMenu(final int id, final Inventory inventory, final EngineExhaustConeBlockEntity exhaustCone) {
		this(ModMenuTypes.ENGINE_EXHAUST_CONE.get(), id, inventory, exhaustCone);
	}

	private EngineExhaustConeMenu(final MenuType<?> type, final int id, final Inventory inventory, @Nullable final EngineExhaustConeBlockEntity exhaustCone) {
		super(type, id);
		this.playerInventory = inventory;
		this.exhaustCone = exhaustCone;
		this.frequencyItems = exhaustCone == null ? new ItemStackHandler(FREQUENCY_SLOT_COUNT) : exhaustCone.copyFrequencyItems();
		this.clientSide = inventory.player.level().isClientSide;

		// Added before the frequency slots so player slots get ids 0–35.
		this.addPlayerSlots(8, 84);
		this.addFrequencySlots();

		// The only data slot, index 0, carries the received strength.
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return !clientSide && exhaustCone != null ? exhaustCone.getReceivedStrength() : clientReceivedStrength;
			}

			@Override
			public void set(final int value) {
				clientReceivedStrength = value;
			}
		});
	}

	@OnlyIn(Dist.CLIENT)
	@Nullable
	private static EngineExhaustConeBlockEntity readExhaustCone(final RegistryFriendlyByteBuf extraData) {
		final BlockPos pos = extraData.readBlockPos();
		final CompoundTag tag = extraData.readNbt();
		final Level level = Minecraft.getInstance().level;
		if (level == null) {
			return null;
		}

		final BlockEntity blockEntity = level.getBlockEntity(pos);
		if (blockEntity instanceof EngineExhaustConeBlockEntity exhaustCone) {
			if (tag != null) {
				exhaustCone.readClient(tag, extraData.registryAccess());
			}
			return exhaustCone;
		}

		return null;
	}

	/**
	 * Main inventory indices 9–35 come first, then hotbar 0–8, 58 px below the first row. For
	 * example, row 2 col 0 maps to index 27 at (8, 120).
	 */
	private void addPlayerSlots(final int x, final int y) {
		for (int row = 0; row < 3; ++row) {
			for (int col = 0; col < 9; ++col) {
				this.addSlot(new Slot(this.playerInventory, col + row * 9 + 9, x + col * 18, y + row * 18));
			}
		}

		for (int hotbarSlot = 0; hotbarSlot < 9; ++hotbarSlot) {
			this.addSlot(new Slot(this.playerInventory, hotbarSlot, x + hotbarSlot * 18, y + 58));
		}
	}

	private void addFrequencySlots() {
		this.addSlot(new SlotItemHandler(this.frequencyItems, 0, 48, 36));
		this.addSlot(new SlotItemHandler(this.frequencyItems, 1, 70, 36));
	}

	@Override
	public void clicked(final int slotId, final int button, final ClickType clickType, final Player player) {
		// Ids below 36, including negative outside-click ids, use the normal handling.
		if (slotId < PLAYER_SLOT_COUNT) {
			super.clicked(slotId, button, clickType, player);
			return;
		}
		// Frequency slots are ghost slots: they take a single-item copy of the carried stack
		if (slotId < PLAYER_SLOT_COUNT + FREQUENCY_SLOT_COUNT && clickType != ClickType.THROW) {
			final int slot = slotId - PLAYER_SLOT_COUNT;
			// Only one copy is stored and the carried stack keeps its full count; an empty hand
			// clears the slot. THROW and ids above 37 are ignored.
			final ItemStack insert = this.getCarried().isEmpty() ? ItemStack.EMPTY : this.getCarried().copyWithCount(1);
			this.frequencyItems.setStackInSlot(slot, insert);
			this.getSlot(slotId).setChanged();
			if (!this.clientSide && this.exhaustCone != null) {
				this.exhaustCone.setFrequencyItem(slot, insert);
			}
		}
	}

	@Override
	public ItemStack quickMoveStack(final Player player, final int index) {
		if (index < PLAYER_SLOT_COUNT) {
			final ItemStack stack = this.slots.get(index).getItem();
			if (!stack.isEmpty()) {
				for (int slot = 0; slot < FREQUENCY_SLOT_COUNT; ++slot) {
					if (!this.frequencyItems.getStackInSlot(slot).isEmpty()) {
						continue;
					}
					final ItemStack copy = stack.copyWithCount(1);
					this.frequencyItems.setStackInSlot(slot, copy);
					this.getSlot(PLAYER_SLOT_COUNT + slot).setChanged();
					if (!this.clientSide && this.exhaustCone != null) {
						this.exhaustCone.setFrequencyItem(slot, copy);
					}
					break;
				}
			}
		} else if (index < PLAYER_SLOT_COUNT + FREQUENCY_SLOT_COUNT) {
			final int slot = index - PLAYER_SLOT_COUNT;
			this.frequencyItems.setStackInSlot(slot, ItemStack.EMPTY);
			this.getSlot(index).setChanged();
			// Only the server writes to the block entity; the client changes its own working copy.
			if (!this.clientSide && this.exhaustCone != null) {
				this.exhaustCone.setFrequencyItem(slot, ItemStack.EMPTY);
			}
		}
		return ItemStack.EMPTY;
	}

	@Override
	public boolean canTakeItemForPickAll(final ItemStack stack, final Slot slot) {
		// Limits double-click gathering and dragging to player slots so the marker slots are never
		// touched by them.
		return slot.container == this.playerInventory;
	}

	@Override
	public boolean canDragTo(final Slot slot) {
		return slot.container == this.playerInventory;
	}

	@Override
	public boolean stillValid(final Player player) {
		// A missing block entity makes the menu invalid at once.
		return this.exhaustCone != null && this.exhaustCone.canPlayerUse(player);
	}

	public int getReceivedStrength() {
		return !this.clientSide && this.exhaustCone != null ? this.exhaustCone.getReceivedStrength() : this.clientReceivedStrength;
	}

	public boolean isSignalActive() {
		// Any strength from 1 upward counts as active.
		return this.getReceivedStrength() > 0;
	}
}
