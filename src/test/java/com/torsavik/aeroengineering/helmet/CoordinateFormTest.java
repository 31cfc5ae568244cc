/*
 * Drives the coordinate form from start to finish. The server player uses the held form. The
 * client menu and screen are then built from the server's menu id and data. The helpers click,
 * type and press keys on the open screen as a player would. The first test checks what the save
 * button writes to the item, and what an out-of-range edit and stray packets leave unchanged. The
 * second checks that a nav table holding the form reports the saved position as its target.
 */
package com.torsavik.aeroengineering.helmet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsavik.aeroengineering.AeroTestWorld;
import com.torsavik.aeroengineering.content.item.CoordinateFormItem;
import com.torsavik.aeroengineering.content.item.CoordinateFormItem.CoordinateData;
import com.torsavik.aeroengineering.content.menu.CoordinateFormMenu;
import com.torsavik.aeroengineering.content.network.UpdateCoordinateFormPacket;
import com.torsavik.aeroengineering.registry.ModItems;
import com.torsavik.aeroengineering.registry.ModMenuTypes;
import com.torsavik.aeroengineering.registry.ModNavigationTargets;

import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import dev.simulated_team.simulated.index.SimBlocks;
import dev.simulated_team.simulated.index.SimDataComponents;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class CoordinateFormTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Each test opens a screen on the shared client, so it is closed here to keep it from leaking
     * into the next test.
     */
    @AfterEach
    void closeScreen() {
        MC.setScreen(null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CoordinateFormMenu open(ServerLevel level, ServerPlayer player) {
        // The server-side use opens the menu and sets containerMenu and lastMenuData, which the
        // client menu below is built from.
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // The client menu reuses the server's container id so that packets sent from the screen
        // match the open server menu.
        CoordinateFormMenu menu = ModMenuTypes.COORDINATE_FORM.get().create(player.containerMenu.containerId, MC.player.getInventory(), player.lastMenuData);
        // The raw constructor type is why unchecked and rawtypes are suppressed. The screen is
        // made the same way the registered screen factory would make it.
        MenuScreens.ScreenConstructor screens = RegisterMenuScreensEvent.SCREENS.get(ModMenuTypes.COORDINATE_FORM.get());
        MC.setScreen((Screen) screens.create(menu, MC.player.getInventory(), Component.translatable("screen.aeroengineering.coordinate_form")));
        return menu;
    }

    /**
     * Returns the edit boxes in the screen's child order, which the test takes as x, y, z.
     */
    private static List<EditBox> boxes() {
        return MC.screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    /**
     * Replaces the box contents: a click focuses the box, End moves the cursor to the end, and one
     * backspace per character empties it before the new text is typed.
     */
    private static void type(EditBox box, String text) {
        MC.screen.mouseClicked(box.getX() + 1, box.getY() + 1, 0);
        MC.screen.keyPressed(GLFW.GLFW_KEY_END, 0, 0);
        for (int i = box.getValue().length(); i > 0; i--) MC.screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        text.chars().forEach(ch -> MC.screen.charTyped((char) ch, 0));
    }

    /**
     * Finds the save button by its untranslated message key. orElseThrow fails the test if the
     * screen has no such button.
     */
    private static void clickSave() {
        AbstractWidget save = MC.screen.children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals("screen.aeroengineering.coordinate_form.save")).findFirst().orElseThrow();
        MC.screen.mouseClicked(save.getX() + 1, save.getY() + 1, 0);
    }

    @Test
    void formScreenSavesCoordinatesAndHeadingOnTheHeldForm() {
        ServerLevel level = AeroTestWorld.newLevel();
        ServerPlayer player = AeroTestWorld.newPlayer(level);
        ItemStack form = ModItems.COORDINATE_FORM.asStack();
        player.setItemInHand(InteractionHand.MAIN_HAND, form);

        // A blank form opens with no initial data.
        assertNull(open(level, player).getInitialData());
        List<EditBox> boxes = boxes();
        type(boxes.get(0), "100");
        // The stored height is later expected to be 80, so the x typed here leaves no trace in the
        // value.
        type(boxes.get(1), "8x0");
        type(boxes.get(2), "-50.5");
        AbstractSliderButton heading = (AbstractSliderButton) MC.screen.children().stream()
                .filter(AbstractSliderButton.class::isInstance).findFirst().orElseThrow();
        // The slider track is taken as inset 4 pixels on each side and spanning 0 to 359, so this
        // x lands on the value 90. For example, a width of 108 gives x + 4 + 100 * 90 / 359, which
        // is about x + 29.1.
        MC.screen.mouseClicked(heading.getX() + 4 + (heading.getWidth() - 8) * 90 / 359.0, heading.getY() + 1, 0);
        assertEquals("direction.aeroengineering.east", heading.getMessage().getString());
        clickSave();
        // A valid save closes the screen.
        assertNull(MC.screen);
        assertEquals(new CoordinateData(new Vec3(100, 80, -50.5), 90), CoordinateFormItem.getData(form));

        // Reopening passes the saved data back as the menu's initial data.
        assertEquals(new CoordinateData(new Vec3(100, 80, -50.5), 90), open(level, player).getInitialData());
        // The boxes are refilled with the stored doubles, so 100 shows as "100.0".
        assertEquals(List.of("100.0", "80.0", "-50.5"), boxes().stream().map(EditBox::getValue).toList());
        // A height of 5000 is expected to be rejected. The screen stays open and shows the invalid
        // message instead of saving.
        type(boxes().get(1), "5000");
        clickSave();
        GuiGraphics graphics = new GuiGraphics();
        MC.screen.render(graphics, 0, 0, 0);
        assertTrue(graphics.strings.stream().anyMatch(t -> t.text().equals("screen.aeroengineering.coordinate_form.invalid")));
        // One blit per frame for the form texture.
        assertEquals(1, graphics.blits.size()); // the form is drawn once a frame
        // The rejected save leaves the stored height at 80.
        assertEquals(80, CoordinateFormItem.getData(form).position().y);

        // Neither packet is expected to change the form. The first carries the same rejected
        // height of 5000, and the second names the off hand, which this test never fills.
        PacketDistributor.sendToServer(new UpdateCoordinateFormPacket(InteractionHand.MAIN_HAND, 1, 5000, 1, 0));
        PacketDistributor.sendToServer(new UpdateCoordinateFormPacket(InteractionHand.OFF_HAND, 1, 2, 3, 0));
        assertEquals(new Vec3(100, 80, -50.5), CoordinateFormItem.getData(form).position());
    }

    @Test
    void configuredFormIsANavTableWaypointThroughItsDefaultTargetComponent() {
        ServerLevel level = AeroTestWorld.newLevel();
        ItemStack form = ModItems.COORDINATE_FORM.asStack();
        // A fresh form already carries the coordinate-form navigation target in its TARGET
        // component, so no extra setup is needed for a nav table to use it.
        assertSame(ModNavigationTargets.COORDINATE_FORM.get(), form.get(SimDataComponents.TARGET));
        BlockPos pos = new BlockPos(4, 64, 4);
        // Flag 3 both notifies neighbours and sends the change to clients, and the block entity is
        // created with the block.
        level.setBlock(pos, SimBlocks.NAV_TABLE.defaultBlockState(), 3);
        NavTableBlockEntity nav = (NavTableBlockEntity) level.getBlockEntity(pos);
        nav.setHeldItem(form);

        // With no data on the form, the nav table has no target position.
        assertNull(nav.getTargetPosition(false));
        // Data written after the form is placed in the table is read live, so the new position
        // shows without placing the form again.
        CoordinateFormItem.setData(form, 5000, 80, -50, 90);
        assertEquals(new Vec3(5000, 80, -50), nav.getTargetPosition(false));
    }
}
