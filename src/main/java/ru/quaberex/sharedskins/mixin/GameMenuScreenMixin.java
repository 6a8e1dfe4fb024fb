/*
 * Adds a button to class_433 screens at the tail of method_25426, after the screen's own widgets
 * exist, and copies x and width from the reference button field_40792; clicking it opens
 * SharedSkinMenuScreen with this screen passed in.
 */
package ru.quaberex.sharedskins.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.quaberex.sharedskins.client.SharedSkinMenuScreen;

@Mixin(class_433.class)
public abstract class GameMenuScreenMixin extends class_437 {
    @Shadow
    @Final
    private boolean field_19319;

    @Shadow
    private class_4185 field_40792;

    private GameMenuScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void sharedskins$addSkinButton(CallbackInfo ci) {
        // No button is added when field_19319 is false or the reference button is absent, since
        // placement depends on that button.
        if (!this.field_19319 || this.field_40792 == null) {
            return;
        }

        // Placed one row below the reference button, kept inside the screen height
        class_4185 button = class_4185.method_46430(class_2561.method_43470("Сменить скин"), widget -> {
            this.field_22787.method_1507(new SharedSkinMenuScreen(this));
        }).method_46434(
                this.field_40792.method_46426(),
                Math.min(this.field_40792.method_46427() + 24, this.field_22790 - 24),
                this.field_40792.method_25368(),
                20
        ).method_46431();

        this.method_37063(button);
    }
}
