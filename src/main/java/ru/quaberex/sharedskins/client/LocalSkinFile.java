/*
 * Finds, reads and fingerprints the player's own skin PNG in a sharedskins folder under the Fabric
 * config directory, and keeps the picked file's name in selected.txt. load() relies on
 * findSkinFile, which tries the saved selection, then the fixed names skin_slim.png, slim.png and
 * skin.png, then the first PNG by name; the chosen file is size-checked and hashed together with
 * its slim flag. listSkins and selectSkin serve a picker screen, and the selection is stored as a
 * bare file name so load can resolve it again. I/O errors are logged and turned into empty or
 * false results rather than thrown.
 */
package ru.quaberex.sharedskins.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;

import ru.quaberex.sharedskins.SharedSkinsMod;

public final class LocalSkinFile {
	/**
	 * Resolved once, when the class loads; SELECTED_FILE below holds only a file name, as UTF-8
	 * text.
	 */
	public static final Path DIRECTORY = FabricLoader.getInstance().getConfigDir().resolve("sharedskins");
	private static final Path SELECTED_FILE = DIRECTORY.resolve("selected.txt");

	private LocalSkinFile() {
	}

	public static void ensureDirectoryExists() {
		try {
			// createDirectories succeeds without change when the folder already exists, so the
			// other methods can call this before every access; a failure is only logged, and the
			// reads that follow then fail and log on their own.
			Files.createDirectories(DIRECTORY);
		} catch (IOException exception) {
			SharedSkinsMod.LOGGER.warn("Failed to create shared skin folder {}", DIRECTORY, exception);
		}
	}

	public static Optional<LoadedSkin> load() {
		ensureDirectoryExists();
		Optional<SkinCandidate> candidate = findSkinFile();
		if (candidate.isEmpty()) {
			return Optional.empty();
		}

		Path path = candidate.get().path();
		try {
			byte[] bytes = Files.readAllBytes(path);
			// The limit is checked after the whole file has been read, so an oversized file is
			// still read once before it is rejected.
			if (bytes.length > SharedSkinsMod.MAX_SKIN_BYTES) {
				SharedSkinsMod.LOGGER.warn("Ignoring {}, skin PNG is larger than {} bytes", path, SharedSkinsMod.MAX_SKIN_BYTES);
				return Optional.empty();
			}
			// The digest covers the slim flag as well as the bytes, so renaming the same PNG
			// between a slim and a wide name changes the digest and SharedSkinsClient sends it
			// again.
			return Optional.of(new LoadedSkin(candidate.get().slim(), bytes, digest(candidate.get().slim(), bytes)));
		} catch (IOException exception) {
			SharedSkinsMod.LOGGER.warn("Failed to read shared skin {}", path, exception);
			return Optional.empty();
		}
	}

	public static List<SkinFile> listSkins() {
		ensureDirectoryExists();
		// The stream is closed by try-with-resources, and sorting by the lowercased name gives the
		// same case-insensitive order as the fallback in findSkinFile.
		try (var files = Files.list(DIRECTORY)) {
			return files
				.filter(Files::isRegularFile)
				.filter(LocalSkinFile::isPng)
				.sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
				.map(path -> new SkinFile(path, path.getFileName().toString(), isSlimName(path)))
				.toList();
		} catch (IOException exception) {
			SharedSkinsMod.LOGGER.warn("Failed to scan shared skin folder {}", DIRECTORY, exception);
			return List.of();
		}
	}

	public static Optional<String> getSelectedFileName() {
		ensureDirectoryExists();
		if (!Files.isRegularFile(SELECTED_FILE)) {
			return Optional.empty();
		}

		try {
			// The content is trimmed, so a file holding only whitespace counts as no selection,
			// the same as a missing file.
			String fileName = Files.readString(SELECTED_FILE, StandardCharsets.UTF_8).trim();
			if (fileName.isBlank()) {
				return Optional.empty();
			}
			return Optional.of(fileName);
		} catch (IOException exception) {
			SharedSkinsMod.LOGGER.warn("Failed to read selected shared skin from {}", SELECTED_FILE, exception);
			return Optional.empty();
		}
	}

	public static boolean selectSkin(SkinFile skin) {
		ensureDirectoryExists();
		Path fileName = skin.path().getFileName();
		// Only the last name element of skin.path() is used and re-resolved inside DIRECTORY, so
		// the selection is saved only if a regular .png file of that name exists in the folder;
		// otherwise selected.txt is left untouched.
		if (fileName == null || !Files.isRegularFile(DIRECTORY.resolve(fileName)) || !isPng(fileName)) {
			return false;
		}

		try {
			Files.writeString(SELECTED_FILE, fileName.toString(), StandardCharsets.UTF_8);
			return true;
		} catch (IOException exception) {
			SharedSkinsMod.LOGGER.warn("Failed to save selected shared skin {}", fileName, exception);
			return false;
		}
	}

	/**
	 * Unlike the other public methods this does not create the folder first; deleteIfExists
	 * returns quietly when there is no selection file.
	 */
	public static void clearSelectedSkin() {
		try {
			Files.deleteIfExists(SELECTED_FILE);
		} catch (IOException exception) {
			SharedSkinsMod.LOGGER.warn("Failed to clear selected shared skin {}", SELECTED_FILE, exception);
		}
	}

	private static Optional<SkinCandidate> findSkinFile() {
		Optional<String> selectedFileName = getSelectedFileName();
		if (selectedFileName.isPresent()) {
			// normalize collapses "..", so a stored "../other/x.png" or a nested "sub/x.png" ends
			// up with a parent other than the folder and fails the check below; an invalid or
			// stale selection then falls through to the fixed names instead of returning empty.
			Path selected = DIRECTORY.resolve(selectedFileName.get()).normalize();
			// Only accept a selection that stays directly inside the skin folder
			if (
				selected.getParent() != null
					&&
					selected.getParent().equals(DIRECTORY.normalize())
					&&
					Files.isRegularFile(selected)
					&&
					isPng(selected)
			) {
				return Optional.of(new SkinCandidate(selected, isSlimName(selected)));
			}
		}

		// The fixed names are checked in this order, so with both skin_slim.png and skin.png
		// present the slim file wins; the slim flag here is set directly rather than taken from
		// isSlimName.
		Path slimSkin = DIRECTORY.resolve("skin_slim.png");
		if (Files.isRegularFile(slimSkin)) {
			return Optional.of(new SkinCandidate(slimSkin, true));
		}

		Path slim = DIRECTORY.resolve("slim.png");
		if (Files.isRegularFile(slim)) {
			return Optional.of(new SkinCandidate(slim, true));
		}

		Path skin = DIRECTORY.resolve("skin.png");
		if (Files.isRegularFile(skin)) {
			return Optional.of(new SkinCandidate(skin, false));
		}

		// Last resort is the first PNG in case-insensitive name order, e.g. with "Beta.png" and
		// "alpha_slim.png" it picks alpha_slim.png and marks it slim.
		try (var files = Files.list(DIRECTORY)) {
			List<Path> pngs = files
				.filter(Files::isRegularFile)
				.filter(LocalSkinFile::isPng)
				.sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
				.toList();
			if (pngs.isEmpty()) {
				return Optional.empty();
			}

			Path selected = pngs.get(0);
			return Optional.of(new SkinCandidate(selected, isSlimName(selected)));
		} catch (IOException exception) {
			SharedSkinsMod.LOGGER.warn("Failed to scan shared skin folder {}", DIRECTORY, exception);
			return Optional.empty();
		}
	}

	private static boolean isPng(Path path) {
		// Only the extension is checked, ignoring case; the content is not inspected, so an
		// undecodable file is caught later in SharedSkinClientState.put.
		return path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png");
	}

	private static boolean isSlimName(Path path) {
		// Any name containing "slim" anywhere, such as "myslimskin.png", selects the slim model.
		return path.getFileName().toString().toLowerCase(Locale.ROOT).contains("slim");
	}

	private static String digest(boolean slim, byte[] bytes) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// One flag byte, 1 or 0, is hashed before the image bytes; the 32-byte result becomes
			// 64 lowercase hex characters.
			digest.update((byte) (slim ? 1 : 0));
			digest.update(bytes);
			return HexFormat.of().formatHex(digest.digest());
		} catch (NoSuchAlgorithmException exception) {
			// SHA-256 is one of the algorithms every Java platform must provide, so this branch is
			// not expected to run.
			throw new IllegalStateException("SHA-256 is not available", exception);
		}
	}

	private record SkinCandidate(Path path, boolean slim) {
	}

	/**
	 * fileName is the listed name that the menu compares against the text in selected.txt.
	 */
	public record SkinFile(Path path, String fileName, boolean slim) {
	}

	public record LoadedSkin(boolean slim, byte[] bytes, String digest) {
		public LoadedSkin {
			// The compact constructor clones the array so later changes to the caller's array do
			// not reach the record; the bytes() accessor still hands out the record's own array.
			bytes = bytes.clone();
		}
	}
}
