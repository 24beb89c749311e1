// Stand-in for Minecraft under its intermediary name, for the 1.21.x classes (not served here): the Mojang-named stand-in plus what they call.
package net.minecraft;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** Screen: width, height and font under their intermediary names, the game's calls handed on. */
public abstract class class_437 extends Screen {

    protected int field_22789;
    protected int field_22790;
    protected final class_327 field_22793 = new class_327();

    protected class_437(class_2561 title) {
        super(title);
    }

    @Override
    protected void init() {
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends AbstractWidget> T method_37063(T widget) {
        return addRenderableWidget(widget);
    }

    protected void method_41843() {
        rebuildWidgets();
    }

    public void method_25395(AbstractWidget widget) {
        setFocused(widget);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        method_25394((class_332) graphics, mouseX, mouseY, delta);
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.render(graphics, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    @Override
    public void onClose() {
        method_25419();
    }

    public void method_25419() {
        super.onClose();
    }
}
