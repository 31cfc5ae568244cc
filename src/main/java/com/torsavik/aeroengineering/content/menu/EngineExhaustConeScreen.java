/*
 * Client screen for the exhaust cone menu: it draws a background texture, then a status panel
 * tinted by the menu's signal state, then labels showing a frequency heading, the received signal
 * strength and an active or inactive word. Both panel and labels read the menu's state on every
 * frame, so they follow it as it changes.
 */
package com.torsavik.aeroengineering.content.menu;

import com.torsavik.aeroengineering.AeroEngineering;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class EngineExhaustConeScreen extends AbstractContainerScreen<EngineExhaustConeMenu> {
	private static final int WIDTH = 176;
	private static final int HEIGHT = 166;
	private static final ResourceLocation BACKGROUND = AeroEngineering.modloc("textures/gui/engine_afterburner.png");

	public EngineExhaustConeScreen(final EngineExhaustConeMenu menu, final Inventory inventory, final Component title) {
		super(menu, inventory, title);
		this.imageWidth = WIDTH;
		this.imageHeight = HEIGHT;
		this.inventoryLabelY = 73;
	}

	@Override
	protected void renderBg(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY) {
		final int x = this.leftPos;
		final int y = this.topPos;
		// The last two arguments give the texture size as 176x166, so the image file is expected
		// at those dimensions to draw unscaled.
		graphics.blit(BACKGROUND, x, y, 0.0F, 0.0F, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);
		// Fills a 40x46 opaque panel from (122,20) to (162,66) relative to the screen, behind the
		// signal labels drawn at x 126, y 26 and 46.
		graphics.fill(x + 122, y + 20, x + 162, y + 66, this.menu.isSignalActive() ? 0xFF5B2A16 : 0xFF202326);
	}

	@Override
	protected void renderLabels(final GuiGraphics graphics, final int mouseX, final int mouseY) {
		graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xE6ECEF, false);
		graphics.drawString(this.font, Component.translatable("menu.aeroengineering.engine_exhaust_cone.frequency"), 14, 25, 0xC9D2D6, false);
		// The received strength is passed as the translation's argument.
		graphics.drawString(this.font, Component.translatable("menu.aeroengineering.engine_exhaust_cone.signal", this.menu.getReceivedStrength()), 126, 26, 0xE8D0B0, false);
		// The same state picks both the text key and its colour, keeping them in step.
		graphics.drawString(this.font, Component.translatable(this.menu.isSignalActive() ? "menu.aeroengineering.engine_exhaust_cone.active" : "menu.aeroengineering.engine_exhaust_cone.inactive"), 126, 46, this.menu.isSignalActive() ? 0xFF9A42 : 0x91A0A8, false);
		graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xE6ECEF, false);
	}

	@Override
	public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		// Called after super.render so the tooltip draws on top of slots and labels.
		this.renderTooltip(graphics, mouseX, mouseY);
	}
}
