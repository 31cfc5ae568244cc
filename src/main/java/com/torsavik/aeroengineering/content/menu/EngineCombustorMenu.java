/*
 * Opens the engine combustor's screen: the player's 36 inventory slots, then six frequency slots
 * that hold one-item markers, plus four synced numbers. On the server, the frequency edits go to
 * the block entity, and the data slots read its live state each time they are polled. On the
 * client, the menu reads the block entity named in the open packet, and the synced values land in
 * the client fields the getters return. Slot order matters: player slots take menu ids 0–35 and
 * frequency slots 36–41, and the click handlers rely on that.
 */
package com.torsavik.aeroengineering.content.menu;

import com.torsavik.aeroengineering.content.blockentity.EngineCombustorBlockEntity;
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

public class EngineCombustorMenu extends AbstractContainerMenu {
	/**
	 * Number of player slots added first; any menu slot id below this is a player slot.
	 */
	private static final int PLAYER_SLOT_COUNT = 36;
	private static final int FREQUENCY_SLOT_COUNT = 6;

	private final Inventory playerInventory;
	@Nullable
	private final EngineCombustorBlockEntity combustor;
	/**
	 * Working item store behind the frequency slots; it is empty when no block entity was found.
	 */
	private final ItemStackHandler frequencyItems;
	/**
	 * Chooses whether values come from the block entity (server) or from the synced client fields
	 * (client), even when a client-side block entity exists.
	 */
	private final boolean clientSide;

	/**
	 * These four fields hold values pushed from the server through the data slots below; they are
	 * only read where the menu runs on the client.
	 */
	private int clientRedstoneStrength;
	private int clientPulseStep;
	private int clientStartModeActive;
	private int clientExternalRedstonePowerMode;

	public EngineCombustorMenu(final MenuType<?> type, final int id, final Inventory inventory, final RegistryFriendlyByteBuf extraData) {
		this(type, id, inventory, readCombustor(extraData));
	}

	public EngineCombustorMenu(final int id, final Inventory inventory, final EngineCombustorBlockEntity combustor) {
		this(ModMenuTypes.ENGINE_COMBUSTOR.get(), id, inventory, combustor);
	}

	private EngineCombustorMenu(final MenuType<?> type, final int id, final Inventory inventory, @Nullable final EngineCombustorBlockEntity combustor) {
		super(type, id);
		this.playerInventory = inventory;
		this.combustor = combustor;
		this.frequencyItems = combustor == null ? new ItemStackHandler(FREQUENCY_SLOT_COUNT) : combustor.copyFrequencyItems();
		this.clientSide = inventory.player.level().isClientSide;

		// Must run before the frequency slots are added so that player slots get ids 0–35, as
		// clicked and quickMoveStack assume.
		this.addPlayerSlots(49, 132);
		this.addFrequencySlots();

		// Data slots are indexed by the order they are added: redstone strength, start mode, pulse
		// step, external power mode. Booleans travel as 1 or 0.
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return !clientSide && combustor != null ? combustor.getRedstoneStrength() : clientRedstoneStrength;
			}

			@Override
			public void set(final int value) {
				clientRedstoneStrength = value;
			}
		});
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return !clientSide && combustor != null ? combustor.isStartModeActive() ? 1 : 0 : clientStartModeActive;
			}

			@Override
			public void set(final int value) {
				clientStartModeActive = value;
			}
		});
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return !clientSide && combustor != null ? combustor.getPulseStep() : clientPulseStep;
			}

			@Override
			public void set(final int value) {
				clientPulseStep = value;
			}
		});
		this.addDataSlot(new DataSlot() {
			@Override
			public int get() {
				return !clientSide && combustor != null ? combustor.isExternalRedstonePowerMode() ? 1 : 0 : clientExternalRedstonePowerMode;
			}

			@Override
			public void set(final int value) {
				clientExternalRedstonePowerMode = value;
			}
		});
	}

	@OnlyIn(Dist.CLIENT)
	@Nullable
	private static EngineCombustorBlockEntity readCombustor(final RegistryFriendlyByteBuf extraData) {
		final BlockPos pos = extraData.readBlockPos();
		final CompoundTag tag = extraData.readNbt();
		final Level level = Minecraft.getInstance().level;
		if (level == null) {
			return null;
		}

		final BlockEntity blockEntity = level.getBlockEntity(pos);
		if (blockEntity instanceof EngineCombustorBlockEntity combustor) {
			if (tag != null) {
				// Loads the server-sent state into the client's block entity before the menu
				// copies its frequency items.
				combustor.readClient(tag, extraData.registryAccess());
			}
			return combustor;
		}

		return null;
	}

	/**
	 * Adds 27 main slots (inventory indices 9–35) and then 9 hotbar slots (0–8). For example, row
	 * 1 col 2 maps to index 20 at (85, 150). The hotbar sits 58 px below the first row: 3 rows of
	 * 18 plus a 4 px gap.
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
		// Handler indices 4 and 5 are drawn in the top row (y 32), above indices 0–3, so menu ids
		// 40 and 41 appear above the others on screen.
		this.addSlot(new SlotItemHandler(this.frequencyItems, 0, 126, 66));
		this.addSlot(new SlotItemHandler(this.frequencyItems, 1, 146, 66));
		this.addSlot(new SlotItemHandler(this.frequencyItems, 2, 126, 92));
		this.addSlot(new SlotItemHandler(this.frequencyItems, 3, 146, 92));
		this.addSlot(new SlotItemHandler(this.frequencyItems, 4, 126, 32));
		this.addSlot(new SlotItemHandler(this.frequencyItems, 5, 146, 32));
	}

	@Override
	public void clicked(final int slotId, final int button, final ClickType clickType, final Player player) {
		// Negative ids, such as a click outside the window, are also below 36 and go to the normal
		// handling.
		if (slotId < PLAYER_SLOT_COUNT) {
			super.clicked(slotId, button, clickType, player);
			return;
		}
		// Frequency slots are ghost slots: they take a single-item copy of the carried stack
		if (slotId < PLAYER_SLOT_COUNT + FREQUENCY_SLOT_COUNT && clickType != ClickType.THROW) {
			final int slot = slotId - PLAYER_SLOT_COUNT;
			final ItemStack held = this.getCarried();
			ItemStack insert = ItemStack.EMPTY;
			if (!held.isEmpty()) {
				insert = held.copy();
				insert.setCount(1);
			}
			// The carried stack is never reduced, so holding 16 items and clicking id 38 puts one
			// copy in frequency slot 2 and leaves all 16 in hand. An empty hand clears the slot.
			// THROW clicks and ids above 41 do nothing.
			this.frequencyItems.setStackInSlot(slot, insert);
			this.getSlot(slotId).setChanged();
			if (!this.clientSide && this.combustor != null) {
				this.combustor.setFrequencyItem(slot, insert);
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
					final ItemStack copy = stack.copy();
					copy.setCount(1);
					this.frequencyItems.setStackInSlot(slot, copy);
					this.getSlot(PLAYER_SLOT_COUNT + slot).setChanged();
					if (!this.clientSide && this.combustor != null) {
						this.combustor.setFrequencyItem(slot, copy);
					}
					break;
				}
			}
		} else if (index < PLAYER_SLOT_COUNT + FREQUENCY_SLOT_COUNT) {
			final int slot = index - PLAYER_SLOT_COUNT;
			this.frequencyItems.setStackInSlot(slot, ItemStack.EMPTY);
			this.getSlot(index).setChanged();
			if (!this.clientSide && this.combustor != null) {
				this.combustor.setFrequencyItem(slot, ItemStack.EMPTY);
			}
		}
		return ItemStack.EMPTY;
	}

	@Override
	public boolean clickMenuButton(final Player player, final int id) {
		// Buttons act only on the server. Id 0 resets the redstone strength, ids 1–15 set the
		// pulse step to that id, id 16 toggles external power mode, and any other id is refused.
		if (this.clientSide || this.combustor == null) {
			return false;
		}

		if (id == 0) {
			this.combustor.resetRedstoneStrength();
			return true;
		}
		if (id >= 1 && id <= 15) {
			this.combustor.setPulseStep(id);
			return true;
		}
		if (id == 16) {
			this.combustor.setExternalRedstonePowerMode(!this.combustor.isExternalRedstonePowerMode());
			return true;
		}
		return false;
	}

	@Override
	public boolean canTakeItemForPickAll(final ItemStack stack, final Slot slot) {
		// Double-click gathering and dragging work only on player slots, so they cannot pull from
		// or spread into the marker slots.
		return slot.container == this.playerInventory;
	}

	@Override
	public boolean canDragTo(final Slot slot) {
		return slot.container == this.playerInventory;
	}

	@Override
	public boolean stillValid(final Player player) {
		// With no block entity the menu is never valid, so it closes.
		return this.combustor != null && this.combustor.canPlayerUse(player);
	}

	public int getRedstoneStrength() {
		return !this.clientSide && this.combustor != null ? this.combustor.getRedstoneStrength() : this.clientRedstoneStrength;
	}

	public int getPulseStep() {
		return !this.clientSide && this.combustor != null ? this.combustor.getPulseStep() : this.clientPulseStep;
	}

	public boolean isStartModeActive() {
		// Converts to 1/0 first so that server and client paths compare the same way; any positive
		// synced value counts as active.
		return (!this.clientSide && this.combustor != null ? this.combustor.isStartModeActive() ? 1 : 0 : this.clientStartModeActive) > 0;
	}

	public boolean isExternalRedstonePowerMode() {
		return (!this.clientSide && this.combustor != null ? this.combustor.isExternalRedstonePowerMode() ? 1 : 0 : this.clientExternalRedstonePowerMode) > 0;
	}
}
