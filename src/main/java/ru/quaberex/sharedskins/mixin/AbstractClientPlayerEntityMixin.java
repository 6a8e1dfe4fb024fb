/*
 * Hooks the return of class_742.method_52814 so SharedSkinClientState can substitute its result,
 * keyed by the player's method_5667() value and given the originally computed value.
 */
package ru.quaberex.sharedskins.mixin;

import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.quaberex.sharedskins.client.SharedSkinClientState;

@Mixin(class_742.class)
public abstract class AbstractClientPlayerEntityMixin {
    @Inject(method = "method_52814", at = @At("RETURN"), cancellable = true)
    private void sharedskins$replaceSkin(CallbackInfoReturnable<class_8685> cir) {
        class_742 player = (class_742) (Object) this;
        class_8685 replacement = SharedSkinClientState.getReplacement(
                player.method_5667(),
                cir.getReturnValue()
        );
        // A null lookup means no substitution, which leaves the value the target method computed
        // as the result.
        if (replacement != null) {
            cir.setReturnValue(replacement);
        }
    }
}
