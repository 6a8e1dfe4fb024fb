/*
 * A paged screen lists the PNG files from LocalSkinFile, six per page, and clicking one saves it
 * as the selection and resends the player's skin at once. method_25426 rereads the folder and the
 * saved selection every time it runs and builds all buttons from them, so only page survives
 * between runs. Page, refresh, select and clear-selection actions all end by calling method_41843.
 */
package ru.quaberex.sharedskins.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

public final class SharedSkinMenuScreen extends class_437 {
	/**
	 * Six skin buttons per page, placed 24 apart starting at y 56.
	 */
	private static final int PAGE_SIZE = 6;
	private static final int BUTTON_WIDTH = 320;
	private static final int SMALL_BUTTON_WIDTH = 102;
	private static final int BUTTON_HEIGHT = 20;
	private static final class_2561 TITLE = class_2561.method_43470("Скины");

	private final class_437 parent;
	private int page;
	private List<LocalSkinFile.SkinFile> skins = List.of();
	/**
	 * The empty string stands for no selection; both the "> " marker comparison and the blank
	 * check in method_25394 rely on it.
	 */
	private String selectedFileName = "";

	public SharedSkinMenuScreen(class_437 parent) {
		super(TITLE);
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		skins = LocalSkinFile.listSkins();
		selectedFileName = LocalSkinFile.getSelectedFileName().orElse("");
		// E.g. 13 skins give 12 / 6 = 2, pages 0 to 2; the clamp below pulls page back if the
		// folder shrank since the last run.
		int maxPage = Math.max(0, (skins.size() - 1) / PAGE_SIZE);
		page = Math.min(page, maxPage);

		int x = this.field_22789 / 2 - BUTTON_WIDTH / 2;
		int y = 56;

		if (skins.isEmpty()) {
			this.method_37063(class_4185.method_46430(class_2561.method_43470("Обновить список"), button -> this.method_41843())
				.method_46434(x, y + 48, BUTTON_WIDTH, BUTTON_HEIGHT)
				.method_46431());
		} else {
			// E.g. page 1 with 13 skins shows indexes 6 to 11, placed at rows 0 to 5.
			int start = page * PAGE_SIZE;
			int end = Math.min(start + PAGE_SIZE, skins.size());
			for (int index = start; index < end; index++) {
				LocalSkinFile.SkinFile skin = skins.get(index);
				// Each lambda captures its own skin, so a button selects the file it shows even
				// after the list is reloaded.
				this.method_37063(class_4185.method_46430(getSkinButtonText(skin), button -> selectSkin(skin))
					.method_46434(x, y + (index - start) * 24, BUTTON_WIDTH, BUTTON_HEIGHT)
					.method_46431());
			}
		}

		int controlsY = this.field_22790 - 76;
		class_4185 previous = class_4185.method_46430(class_2561.method_43470("<"), button -> {
			page--;
			this.method_41843();
		})
			.method_46434(x, controlsY, SMALL_BUTTON_WIDTH, BUTTON_HEIGHT)
			.method_46431();
		// field_22763 is set from the same bounds the page counter uses: page > 0 here and page <
		// maxPage for the next button.
		previous.field_22763 = page > 0;
		this.method_37063(previous);
		this.method_37063(class_4185.method_46430(class_2561.method_43470("Обновить"), button -> this.method_41843())
			.method_46434(this.field_22789 / 2 - SMALL_BUTTON_WIDTH / 2, controlsY, SMALL_BUTTON_WIDTH, BUTTON_HEIGHT)
			.method_46431());
		class_4185 next = class_4185.method_46430(class_2561.method_43470(">"), button -> {
			page++;
			this.method_41843();
		})
			.method_46434(x + BUTTON_WIDTH - SMALL_BUTTON_WIDTH, controlsY, SMALL_BUTTON_WIDTH, BUTTON_HEIGHT)
			.method_46431();
		next.field_22763 = page < maxPage;
		this.method_37063(next);

		// Deleting selected.txt makes LocalSkinFile.load fall back to its automatic order, and the
		// forced sync sends that skin even if its digest is unchanged.
		this.method_37063(class_4185.method_46430(class_2561.method_43470("Авто-выбор"), button -> {
			LocalSkinFile.clearSelectedSkin();
			SharedSkinsClient.syncLocalSkinNow();
			this.method_41843();
		})
			.method_46434(x, controlsY + 24, 158, BUTTON_HEIGHT)
			.method_46431());

		this.method_37063(class_4185.method_46430(class_5244.field_24339, button -> this.method_25419())
			.method_46434(this.field_22789 / 2 + 2, controlsY + 24, 158, BUTTON_HEIGHT)
			.method_46431());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
		// Title in white, subtitle in grey; the empty-list message in red sits where the refresh
		// button's row starts.
		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);
		context.method_27534(this.field_22793, class_2561.method_43470("Файлы из config/sharedskins"), this.field_22789 / 2, 34, 0xA0A0A0);
		if (skins.isEmpty()) {
			context.method_27534(this.field_22793, class_2561.method_43470("PNG-скинов пока нет"), this.field_22789 / 2, 88, 0xFFAAAA);
		} else if (selectedFileName.isBlank()) {
			context.method_27534(this.field_22793, class_2561.method_43470("Сейчас используется авто-выбор"), this.field_22789 / 2, 44, 0xA0FFA0);
		}
		super.method_25394(context, mouseX, mouseY, deltaTicks);
	}

	@Override
	public void method_25419() {
		// With no field_22787 set, closing does nothing.
		if (this.field_22787 != null) {
			this.field_22787.method_1507(parent);
		}
	}

	private void selectSkin(LocalSkinFile.SkinFile skin) {
		// If saving fails, because the file is gone or the write failed, nothing is resent and the
		// screen is left as it is.
		if (LocalSkinFile.selectSkin(skin)) {
			SharedSkinsClient.syncLocalSkinNow();
			this.method_41843();
		}
	}

	private class_2561 getSkinButtonText(LocalSkinFile.SkinFile skin) {
		// The marker needs an exact, case-sensitive match with the text in selected.txt.
		String prefix = skin.fileName().equals(selectedFileName) ? "> " : "";
		String suffix = skin.slim() ? " (slim)" : "";
		return class_2561.method_43470(prefix + shorten(skin.fileName(), 38) + suffix);
	}

	private static String shorten(String text, int maxLength) {
		if (text.length() <= maxLength) {
			return text;
		}
		// E.g. a 50-character name with maxLength 38 keeps its first 35 characters plus "...", 38
		// in all.
		return text.substring(0, maxLength - 3) + "...";
	}
}
