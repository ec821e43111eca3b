/*
 * Builds and shows a client-side guide screen where a player browses named paint colors grouped
 * under the nearest of sixteen base dyes, searches them by name, and sees the ordered dye steps
 * recorded for each color. When the class loads, GuideData.build files every NamedPaintColor under
 * the dye chosen by baseDyeFor and stores one recipe per color id from NamedPaintColor.recipeFor.
 * ColorGuideScreen switches between home, family, color and search views. render and mouseClicked
 * each recompute the same panel geometry and dispatch on the view in the same order, so each
 * render method's layout numbers must match its click method. Static remembered fields carry the
 * view, family, color, page and search text over to the next screen that open() creates.
 */
package com.fenvedor.client;

import com.fenvedor.FacePaint;
import com.fenvedor.MixedPigmentItem;
import com.fenvedor.NamedPaintColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;

public final class PaintersColorGuideClient {
	/**
	 * Order matters here: it sets the home grid layout (four per row), the key order of the family
	 * map, and which dye wins a distance tie in baseDyeFor.
	 */
	private static final DyeColor[] BASE_DYES = {
		DyeColor.WHITE, DyeColor.LIGHT_GRAY, DyeColor.GRAY, DyeColor.BLACK,
		DyeColor.BROWN, DyeColor.RED, DyeColor.ORANGE, DyeColor.YELLOW,
		DyeColor.LIME, DyeColor.GREEN, DyeColor.CYAN, DyeColor.LIGHT_BLUE,
		DyeColor.BLUE, DyeColor.PURPLE, DyeColor.MAGENTA, DyeColor.PINK
	};

	/**
	 * Built once, when the class is first initialized, and shared by every screen instance.
	 */
	private static final GuideData DATA = GuideData.build();

	/**
	 * Each call makes a new screen, which restores its state from the static remembered fields.
	 */
	public static void open() {
		Minecraft.getInstance().setScreen(new ColorGuideScreen());
	}

	private PaintersColorGuideClient() {
	}

	/**
	 * Matches on display name, so a color counts as a base color only when its name equals a dye's
	 * title-cased name, such as "Light Gray".
	 */
	private static boolean isBaseColor(NamedPaintColor color) {
		for (DyeColor dye : BASE_DYES) {
			if (dyeName(dye).equals(color.name())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Picks a family in two stages: an exact name match with a base dye wins; otherwise the dye
	 * with the smallest squared RGB distance is chosen. The result is always a member of
	 * BASE_DYES, so families.get in GuideData.build never returns null.
	 */
	private static DyeColor baseDyeFor(NamedPaintColor color) {
		if (isBaseColor(color)) {
			for (DyeColor dye : BASE_DYES) {
				if (dyeName(dye).equals(color.name())) {
					return dye;
				}
			}
		}
		// Alpha is masked off so only the RGB channels feed the distance.
		int argb = color.argb() & 0xFFFFFF;
		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = argb & 0xFF;
		// Chromatic means the channel spread is over 12. For 0x808A80 the spread is 138-128 = 10,
		// so neutral dyes stay in play; for 0xFF8080 the spread is 127, so they are skipped.
		boolean chromatic = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 12;
		DyeColor best = DyeColor.WHITE;
		int bestDistance = Integer.MAX_VALUE;
		for (DyeColor dye : BASE_DYES) {
			// Colors with a visible tint are never grouped under the neutral dyes.
			if (chromatic && isNeutral(dye)) {
				continue;
			}
			int dyeArgb = dyeArgb(dye) & 0xFFFFFF;
			int dr = r - ((dyeArgb >> 16) & 0xFF);
			int dg = g - ((dyeArgb >> 8) & 0xFF);
			int db = b - (dyeArgb & 0xFF);
			// The largest possible value is 3 * 255 * 255 = 195075, which fits easily in an int.
			int distance = dr * dr + dg * dg + db * db;
			// The strict comparison keeps the earlier dye in BASE_DYES on a tie.
			if (distance < bestDistance) {
				bestDistance = distance;
				best = dye;
			}
		}
		return best;
	}

	private static boolean isNeutral(DyeColor color) {
		return color == DyeColor.WHITE || color == DyeColor.LIGHT_GRAY || color == DyeColor.GRAY || color == DyeColor.BLACK;
	}

	/**
	 * Produces one entry per color id. If two colors share an id, the later one's recipe replaces
	 * the earlier one in this HashMap.
	 */
	private static Map<String, ColorRecipe> discoverRecipes() {
		Map<String, ColorRecipe> recipes = new HashMap<>();
		for (NamedPaintColor color : NamedPaintColor.all()) {
			recipes.put(color.id(), new ColorRecipe(NamedPaintColor.recipeFor(color)));
		}
		return recipes;
	}

	/**
	 * Replays the steps through NamedPaintColor.mix, starting from no color. It is true only when
	 * the final mix has the expected id, so a null or empty recipe gives false.
	 */
	private static boolean resolvesTo(@Nullable ColorRecipe recipe, NamedPaintColor expected) {
		if (recipe == null) {
			return false;
		}
		NamedPaintColor current = null;
		for (DyeColor step : recipe.steps()) {
			current = NamedPaintColor.mix(current, dyeArgb(step));
		}
		return current != null && current.id().equals(expected.id());
	}

	/**
	 * Builds a heuristic recipe: start from the family dye, adjust brightness by HSV value, then
	 * soften by saturation. Example: for 0x406080, max is 128 and min is 64, value is 12800/255 =
	 * 50 and saturation is 6400/128 = 50. That gives the steps base, GRAY, base, LIGHT_GRAY.
	 */
	private static ColorRecipe fallbackRecipe(NamedPaintColor color) {
		if (isBaseColor(color)) {
			return new ColorRecipe(List.of(baseDyeFor(color)));
		}
		DyeColor base = baseDyeFor(color);
		List<DyeColor> steps = new ArrayList<>();
		steps.add(base);

		// The shift followed by & 255 drops alpha, so an unmasked argb is fine here.
		int r = (color.argb() >> 16) & 255;
		int g = (color.argb() >> 8) & 255;
		int b = color.argb() & 255;
		int max = Math.max(r, Math.max(g, b));
		int min = Math.min(r, Math.min(g, b));
		int value = max * 100 / 255;
		int saturation = max == 0 ? 0 : ((max - min) * 100) / max;

		// Value bands: below 44 adds black and base again; 44 to 59 adds gray and base; 60 to 76
		// adds nothing; 77 to 88 adds one white; above 88 adds two whites.
		if (value < 44) {
			steps.add(DyeColor.BLACK);
			steps.add(base);
		} else if (value < 60) {
			steps.add(DyeColor.GRAY);
			steps.add(base);
		} else if (value > 88) {
			steps.add(DyeColor.WHITE);
			steps.add(DyeColor.WHITE);
		} else if (value > 76) {
			steps.add(DyeColor.WHITE);
		}

		// Saturation below 55 adds light gray, 55 to 74 adds white and base again, and 75 or more
		// adds nothing.
		if (saturation < 55) {
			steps.add(DyeColor.LIGHT_GRAY);
		} else if (saturation < 75) {
			steps.add(DyeColor.WHITE);
			steps.add(base);
		}
		return new ColorRecipe(List.copyOf(steps));
	}

	/**
	 * Seeds the nearest named color for a single dye. Only the first recipe found for an id is
	 * kept, and only a newly seeded color is queued.
	 */
	private static void seedRecipe(Map<String, ColorRecipe> recipes, Queue<NamedPaintColor> queue, DyeColor dye) {
		NamedPaintColor color = NamedPaintColor.nearest(dyeArgb(dye));
		if (!recipes.containsKey(color.id())) {
			recipes.put(color.id(), new ColorRecipe(List.of(dye)));
			queue.add(color);
		}
	}

	/**
	 * Same as the single-dye seed, but the key is the named color that results from mixing the
	 * second dye into the first dye's nearest named color.
	 */
	private static void seedRecipe(Map<String, ColorRecipe> recipes, Queue<NamedPaintColor> queue, DyeColor first, DyeColor second) {
		NamedPaintColor firstColor = NamedPaintColor.nearest(dyeArgb(first));
		NamedPaintColor mixed = NamedPaintColor.mix(firstColor, dyeArgb(second));
		if (!recipes.containsKey(mixed.id())) {
			recipes.put(mixed.id(), new ColorRecipe(List.of(first, second)));
			queue.add(mixed);
		}
	}


	/**
	 * & binds tighter than |, so the visible color is reduced to RGB first and then forced fully
	 * opaque.
	 */
	private static int dyeArgb(DyeColor color) {
		return 0xFF000000 | FacePaint.visibleArgb(color.getTextureDiffuseColor()) & 0xFFFFFF;
	}

	private static String dyeName(DyeColor color) {
		return titleCase(color.getName());
	}

	/**
	 * Splits on underscores, skips empty pieces from doubled or edge underscores, and uppercases
	 * only the first letter of each word: "light_gray" becomes "Light Gray". Empty input gives "".
	 */
	private static String titleCase(String value) {
		String[] words = value.split("_");
		StringBuilder builder = new StringBuilder();
		for (String word : words) {
			if (word.isEmpty()) {
				continue;
			}
			if (!builder.isEmpty()) {
				builder.append(' ');
			}
			builder.append(word.substring(0, 1).toUpperCase(Locale.ROOT));
			if (word.length() > 1) {
				builder.append(word.substring(1));
			}
		}
		return builder.toString();
	}

	/**
	 * A fresh stack is built on every call, including on every render frame.
	 */
	private static ItemStack dyeStack(DyeColor color) {
		return DyeItem.byColor(color).getDefaultInstance();
	}

	@Nullable
	private static NamedPaintColor colorById(String id) {
		for (NamedPaintColor color : NamedPaintColor.all()) {
			if (color.id().equals(id)) {
				return color;
			}
		}
		return null;
	}

	/**
	 * COLOR is valid only while selectedColor is non-null; the constructor and renderColor both
	 * fall back to FAMILY otherwise.
	 */
	private enum View {
		HOME,
		FAMILY,
		COLOR
	}

	/**
	 * Steps are held in mixing order. plus returns a new recipe with one more step and leaves this
	 * one unchanged.
	 */
	private record ColorRecipe(List<DyeColor> steps) {
		private static ColorRecipe empty() {
			return new ColorRecipe(List.of());
		}

		private ColorRecipe plus(DyeColor color) {
			List<DyeColor> result = new ArrayList<>(steps);
			result.add(color);
			return new ColorRecipe(List.copyOf(result));
		}
	}

	/**
	 * Families are keyed in BASE_DYES order, and each list is sorted by familyName and then name.
	 * Recipes are keyed by color id.
	 */
	private record GuideData(Map<DyeColor, List<NamedPaintColor>> families,
							 Map<String, ColorRecipe> recipes) {
		private static GuideData build() {
			Map<DyeColor, List<NamedPaintColor>> families = new LinkedHashMap<>();
			for (DyeColor dye : BASE_DYES) {
				families.put(dye, new ArrayList<>());
			}
			for (NamedPaintColor color : NamedPaintColor.all()) {
				families.get(baseDyeFor(color)).add(color);
			}
			Comparator<NamedPaintColor> comparator = Comparator
				.comparing(NamedPaintColor::familyName)
				.thenComparing(NamedPaintColor::name);
			Map<DyeColor, List<NamedPaintColor>> sorted = new LinkedHashMap<>();
			for (DyeColor dye : BASE_DYES) {
				List<NamedPaintColor> colors = families.get(dye);
				colors.sort(comparator);
				// Each family list is sorted in place and then stored as an unmodifiable copy.
				sorted.put(dye, List.copyOf(colors));
			}
			return new GuideData(Collections.unmodifiableMap(sorted), Collections.unmodifiableMap(discoverRecipes()));
		}
	}

	/**
	 * All of its state lives in instance fields that are mirrored into static fields, so reopening
	 * the guide returns to the same place.
	 */
	private static final class ColorGuideScreen extends Screen {
		private static final int PANEL_COLOR = 0xF0E7D8B8;
		private static final int PANEL_SHADOW = 0x90000000;
		private static final int LINE_COLOR = 0xFF5C4632;
		private static final int BUTTON_COLOR = 0xFFE2C894;
		private static final int BUTTON_HOVER = 0xFFFFE0A5;
		private static final int BUTTON_SELECTED = 0xFFFFD66B;
		private static final int TEXT_COLOR = 0xFF2B1D12;
		private static final int FADED_TEXT_COLOR = 0xFF6A5845;
		private static final int COLOR_GRID_COLUMNS = 6;
		/**
		 * Four rows of six cells, so 24 colors per page.
		 */
		private static final int COLORS_PER_PAGE = COLOR_GRID_COLUMNS * 4;
		/**
		 * These static fields outlive each screen instance. They are written only by rememberState
		 * and read when the next screen is constructed.
		 */
		private static View rememberedView = View.HOME;
		private static DyeColor rememberedFamily = DyeColor.RED;
		private static String rememberedColorId = "";
		private static int rememberedPage = 0;
		private static String rememberedSearch = "";

		private View view = rememberedView;
		private DyeColor selectedFamily = rememberedFamily;
		@Nullable
		private NamedPaintColor selectedColor = colorById(rememberedColorId);
		private int colorPage = rememberedPage;
		@Nullable
		private EditBox searchBox;
		private String searchQuery = rememberedSearch;
		@Nullable
		private ItemStack tooltipStack;
		@Nullable
		private Component tooltipText;

		private ColorGuideScreen() {
			super(Component.literal("Painter's Color Guide"));
			// Avoids opening straight into a color view that has nothing to show.
			if (view == View.COLOR && selectedColor == null) {
				view = View.FAMILY;
			}
		}

		@Override
		protected void init() {
			// The box is placed at 0,0 here because its real position depends on the panel and is
			// set by updateSearchBoxBounds before every render and click.
			searchBox = new EditBox(this.font, 0, 0, 138, 18, Component.literal("Search colors"));
			searchBox.setMaxLength(40);
			searchBox.setTextColor(TEXT_COLOR);
			searchBox.setTextColorUneditable(FADED_TEXT_COLOR);
			searchBox.setHint(Component.literal("Search colors"));
			// The text is restored before the responder is attached, so restoring it does not
			// reset the page or view.
			searchBox.setValue(searchQuery);
			// Comparing normalized text means edits that change only case or surrounding spaces
			// keep the current page. A real change resets to page 0 and, outside the color view,
			// to HOME, so clearing the query lands on the home grid.
			searchBox.setResponder(value -> {
				String before = normalizedSearch();
				this.searchQuery = value;
				if (!normalizedSearch().equals(before)) {
					this.colorPage = 0;
					if (this.view != View.COLOR) {
						this.view = View.HOME;
					}
				}
				rememberState();
			});
			addRenderableWidget(searchBox);
		}

		@Override
		public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
			// Tooltips are reset every frame, and the render methods set them on hover. A stack
			// tooltip takes precedence over a text tooltip.
			tooltipStack = null;
			tooltipText = null;
			this.renderBackground(graphics, mouseX, mouseY, partialTick);
			// The panel is capped at 462 by 274 and keeps at least a 14 px side margin and a 12 px
			// top and bottom margin. For a 320-wide screen, panelWidth is 292 and left is 14.
			int panelWidth = Math.min(this.width - 28, 462);
			int panelHeight = Math.min(this.height - 24, 274);
			int left = (this.width - panelWidth) / 2;
			int top = (this.height - panelHeight) / 2;
			drawPanel(graphics, left, top, panelWidth, panelHeight);
			updateSearchBoxBounds(left, top, panelWidth);
			if (searchBox != null) {
				searchBox.render(graphics, mouseX, mouseY, partialTick);
			}
			// While a nonblank query exists, search results replace both the home and family
			// views, but an open color view stays.
			if (hasSearch() && this.view != View.COLOR) {
				renderSearch(graphics, left, top, panelWidth, panelHeight, mouseX, mouseY);
			} else if (this.view == View.HOME) {
				renderHome(graphics, left, top, panelWidth, panelHeight, mouseX, mouseY);
			} else if (this.view == View.FAMILY) {
				renderFamily(graphics, left, top, panelWidth, panelHeight, mouseX, mouseY);
			} else {
				renderColor(graphics, left, top, panelWidth, panelHeight, mouseX, mouseY);
			}
			// Tooltips are drawn last so they sit above the panel and widgets.
			if (tooltipStack != null) {
				graphics.renderTooltip(this.font, tooltipStack, mouseX, mouseY);
			} else if (tooltipText != null) {
				graphics.renderTooltip(this.font, tooltipText, mouseX, mouseY);
			}
		}

		@Override
		public boolean mouseClicked(double mouseX, double mouseY, int button) {
			// Only the left button is handled here; every other button goes straight to the
			// default screen handling.
			if (button != 0) {
				return super.mouseClicked(mouseX, mouseY, button);
			}
			// This must stay identical to the geometry in render, or clicks will land on different
			// cells than the ones drawn.
			int panelWidth = Math.min(this.width - 28, 462);
			int panelHeight = Math.min(this.height - 24, 274);
			int left = (this.width - panelWidth) / 2;
			int top = (this.height - panelHeight) / 2;
			updateSearchBoxBounds(left, top, panelWidth);
			// The search box is tested first so clicks inside it never fall through to the grid
			// underneath.
			if (searchBox != null && searchBox.mouseClicked(mouseX, mouseY, button)) {
				this.setFocused(searchBox);
				return true;
			}
			// Dispatches in the same order as render so the click handler always matches the
			// visible view.
			if (hasSearch() && this.view != View.COLOR) {
				return clickSearch(mouseX, mouseY, left, top, panelWidth, panelHeight);
			}
			if (this.view == View.HOME) {
				return clickHome(mouseX, mouseY, left, top, panelWidth);
			}
			if (this.view == View.FAMILY) {
				return clickFamily(mouseX, mouseY, left, top, panelWidth, panelHeight);
			}
			return clickColor(mouseX, mouseY, left, top, panelWidth, panelHeight);
		}

		@Override
		public boolean isPauseScreen() {
			// Returning false keeps the game running while the guide is open.
			return false;
		}

		private void renderHome(GuiGraphics graphics, int left, int top, int width, int height, int mouseX, int mouseY) {
			graphics.drawString(this.font, this.title, left + 14, top + 12, TEXT_COLOR, false);
			graphics.drawString(this.font, "Choose a base dye to browse its color range.", left + 14, top + 26, FADED_TEXT_COLOR, false);

			int buttonWidth = 102;
			int buttonHeight = 34;
			int gap = 6;
			// The four-column grid is 4 * 102 + 3 * 6 = 426 px wide and centered; in a 462-wide
			// panel it starts at left + 18.
			int startX = left + (width - (buttonWidth * 4 + gap * 3)) / 2;
			int startY = top + 50;
			for (int index = 0; index < BASE_DYES.length; index++) {
				DyeColor dye = BASE_DYES[index];
				int x = startX + (index % 4) * (buttonWidth + gap);
				int y = startY + (index / 4) * (buttonHeight + gap);
				boolean hovered = inside(mouseX, mouseY, x, y, buttonWidth, buttonHeight);
				drawButton(graphics, x, y, buttonWidth, buttonHeight, hovered, false);
				graphics.renderItem(dyeStack(dye), x + 7, y + 9);
				graphics.fill(x + 28, y + 10, x + 42, y + 24, 0xFF000000 | dyeArgb(dye) & 0xFFFFFF);
				graphics.renderOutline(x + 28, y + 10, 14, 14, LINE_COLOR);
				graphics.drawString(this.font, dyeName(dye), x + 48, y + 8, TEXT_COLOR, false);
				// Shows how many named colors ended up in this dye's family.
				graphics.drawString(this.font, DATA.families().get(dye).size() + " colors", x + 48, y + 19, FADED_TEXT_COLOR, false);
				if (hovered) {
					tooltipStack = dyeStack(dye);
				}
			}
		}

		private void renderFamily(GuiGraphics graphics, int left, int top, int width, int height, int mouseX, int mouseY) {
			drawSmallButton(graphics, left + 12, top + 10, 44, 18, "Back", inside(mouseX, mouseY, left + 12, top + 10, 44, 18));
			List<NamedPaintColor> colors = DATA.families().get(this.selectedFamily);
			// Integer division gives the last page index: 24 colors give 0 and 25 give 1. An empty
			// list gives -1/24 = 0 in Java, so the page is never negative.
			int maxPage = Math.max(0, (colors.size() - 1) / COLORS_PER_PAGE);
			// Clamps a remembered or stale page into range before it is used to slice the list.
			this.colorPage = Math.max(0, Math.min(this.colorPage, maxPage));
			graphics.drawString(this.font, dyeName(this.selectedFamily) + " Colors", left + 66, top + 13, TEXT_COLOR, false);
			graphics.drawString(this.font, "Click a color to see the exact mixing path.", left + 66, top + 27, FADED_TEXT_COLOR, false);

			int cellWidth = 68;
			int cellHeight = 28;
			int gap = 5;
			// Six 68 px cells with 5 px gaps make a 433 px grid.
			int gridStartX = centeredGridStartX(left, width, cellWidth, gap, COLOR_GRID_COLUMNS);
			int gridStartY = top + 48;
			int start = this.colorPage * COLORS_PER_PAGE;
			int end = Math.min(start + COLORS_PER_PAGE, colors.size());
			for (int index = start; index < end; index++) {
				int cell = index - start;
				NamedPaintColor color = colors.get(index);
				int x = gridStartX + (cell % COLOR_GRID_COLUMNS) * (cellWidth + gap);
				int y = gridStartY + (cell / COLOR_GRID_COLUMNS) * (cellHeight + gap);
				boolean hovered = inside(mouseX, mouseY, x, y, cellWidth, cellHeight);
				drawButton(graphics, x, y, cellWidth, cellHeight, hovered, false);
				drawSwatch(graphics, x + 5, y + 6, 16, 16, color.argb());
				drawFittedString(graphics, this.font, color.name(), x + 25, y + 10, cellWidth - 29, TEXT_COLOR);
				if (hovered) {
					tooltipText = Component.literal(color.name() + " " + color.hex());
				}
			}

			// Paging controls appear only when there is more than one page. The hover highlight
			// shows only when the button would act, which matches the checks in the click
			// handlers.
			if (maxPage > 0) {
				int prevX = left + width - 96;
				int nextX = left + width - 52;
				int y = top + height - 28;
				drawSmallButton(graphics, prevX, y, 38, 18, "Prev", inside(mouseX, mouseY, prevX, y, 38, 18) && this.colorPage > 0);
				drawSmallButton(graphics, nextX, y, 38, 18, "Next", inside(mouseX, mouseY, nextX, y, 38, 18) && this.colorPage < maxPage);
				graphics.drawString(this.font, (this.colorPage + 1) + "/" + (maxPage + 1), left + width - 142, y + 5, FADED_TEXT_COLOR, false);
			}
		}

		private void renderSearch(GuiGraphics graphics, int left, int top, int width, int height, int mouseX, int mouseY) {
			// The filtered list is rebuilt every frame from the current query.
			List<NamedPaintColor> results = filteredColors();
			int maxPage = Math.max(0, (results.size() - 1) / COLORS_PER_PAGE);
			this.colorPage = Math.max(0, Math.min(this.colorPage, maxPage));
			graphics.drawString(this.font, "Search Results", left + 14, top + 14, TEXT_COLOR, false);
			graphics.drawString(this.font, results.size() + " colors matching \"" + trimmed(searchQuery, 18) + "\"", left + 14, top + 28, FADED_TEXT_COLOR, false);

			if (results.isEmpty()) {
				graphics.drawString(this.font, "No colors found.", left + 18, top + 60, FADED_TEXT_COLOR, false);
				return;
			}

			int cellWidth = 68;
			int cellHeight = 28;
			int gap = 5;
			int gridStartX = centeredGridStartX(left, width, cellWidth, gap, COLOR_GRID_COLUMNS);
			// The grid starts 6 px lower than in the family view, and clickSearch uses the same
			// offset.
			int gridStartY = top + 54;
			int start = this.colorPage * COLORS_PER_PAGE;
			int end = Math.min(start + COLORS_PER_PAGE, results.size());
			for (int index = start; index < end; index++) {
				int cell = index - start;
				NamedPaintColor color = results.get(index);
				int x = gridStartX + (cell % COLOR_GRID_COLUMNS) * (cellWidth + gap);
				int y = gridStartY + (cell / COLOR_GRID_COLUMNS) * (cellHeight + gap);
				boolean hovered = inside(mouseX, mouseY, x, y, cellWidth, cellHeight);
				drawButton(graphics, x, y, cellWidth, cellHeight, hovered, false);
				drawSwatch(graphics, x + 5, y + 6, 16, 16, color.argb());
				drawFittedString(graphics, this.font, color.name(), x + 25, y + 10, cellWidth - 29, TEXT_COLOR);
				if (hovered) {
					tooltipText = Component.literal(color.name() + " " + color.hex());
				}
			}

			if (maxPage > 0) {
				int prevX = left + width - 96;
				int nextX = left + width - 52;
				int y = top + height - 28;
				drawSmallButton(graphics, prevX, y, 38, 18, "Prev", inside(mouseX, mouseY, prevX, y, 38, 18) && this.colorPage > 0);
				drawSmallButton(graphics, nextX, y, 38, 18, "Next", inside(mouseX, mouseY, nextX, y, 38, 18) && this.colorPage < maxPage);
				graphics.drawString(this.font, (this.colorPage + 1) + "/" + (maxPage + 1), left + width - 142, y + 5, FADED_TEXT_COLOR, false);
			}
		}

		private void renderColor(GuiGraphics graphics, int left, int top, int width, int height, int mouseX, int mouseY) {
			// If no color is selected, the view switches to FAMILY and that view is drawn from the
			// next frame.
			if (this.selectedColor == null) {
				this.view = View.FAMILY;
				return;
			}
			NamedPaintColor color = this.selectedColor;
			drawSmallButton(graphics, left + 12, top + 10, 44, 18, "Back", inside(mouseX, mouseY, left + 12, top + 10, 44, 18));
			graphics.drawString(this.font, color.name(), left + 66, top + 12, TEXT_COLOR, false);
			graphics.drawString(this.font, dyeName(this.selectedFamily) + " range - " + color.hex(), left + 66, top + 26, FADED_TEXT_COLOR, false);

			drawSwatch(graphics, left + 24, top + 52, 72, 72, color.argb());
			ItemStack result = MixedPigmentItem.createStack(color);
			graphics.renderItem(result, left + 52, top + 80);
			if (inside(mouseX, mouseY, left + 50, top + 78, 20, 20)) {
				tooltipStack = result;
			}

			graphics.drawString(this.font, "Resulting pigment", left + 19, top + 132, FADED_TEXT_COLOR, false);

			// A color with no stored recipe shows only the heading with no steps.
			ColorRecipe recipe = DATA.recipes().get(color.id());
			List<DyeColor> steps = recipe == null ? List.of() : recipe.steps();

			int stepsX = left + 120;
			int stepsY = top + 55;
			graphics.drawString(this.font, "Mix these dyes in order:", stepsX, top + 43, TEXT_COLOR, false);

			// Steps are laid out six per row. The "+" is drawn only between steps on the same row,
			// so it never trails the last step or a row end.
			for (int index = 0; index < steps.size(); index++) {
				int col = index % 6;
				int row = index / 6;
				int x = stepsX + col * 44;
				int y = stepsY + row * 38;
				DyeColor dye = steps.get(index);
				ItemStack stack = dyeStack(dye);
				drawRecipeSlot(graphics, x, y);
				graphics.renderItem(stack, x + 5, y + 5);
				graphics.drawString(this.font, String.valueOf(index + 1), x + 1, y + 1, FADED_TEXT_COLOR, false);
				if (index + 1 < steps.size() && col < 5) {
					graphics.drawString(this.font, "+", x + 29, y + 9, TEXT_COLOR, false);
				}
				// Dye names are cut to eight characters so they fit under the 26 px slot.
				graphics.drawString(this.font, trimmed(dyeName(dye), 8), x - 2, y + 25, FADED_TEXT_COLOR, false);
				if (inside(mouseX, mouseY, x + 3, y + 3, 22, 22)) {
					tooltipStack = stack;
				}
			}

			int noteY = top + height - 44;
			graphics.drawString(this.font, "Add each dye to a cauldron or cistern, left to right.", stepsX, noteY, FADED_TEXT_COLOR, false);
			graphics.drawString(this.font, "Then use bone meal on the water to carry this pigment.", stepsX, noteY + 12, FADED_TEXT_COLOR, false);
		}

		/**
		 * Uses the same button geometry as renderHome.
		 */
		private boolean clickHome(double mouseX, double mouseY, int left, int top, int width) {
			int buttonWidth = 102;
			int buttonHeight = 34;
			int gap = 6;
			int startX = left + (width - (buttonWidth * 4 + gap * 3)) / 2;
			int startY = top + 50;
			for (int index = 0; index < BASE_DYES.length; index++) {
				int x = startX + (index % 4) * (buttonWidth + gap);
				int y = startY + (index / 4) * (buttonHeight + gap);
				if (inside(mouseX, mouseY, x, y, buttonWidth, buttonHeight)) {
					this.selectedFamily = BASE_DYES[index];
					// Picking a new family clears the selected color and starts at the first page.
					this.selectedColor = null;
					this.colorPage = 0;
					this.view = View.FAMILY;
					rememberState();
					return true;
				}
			}
			return super.mouseClicked(mouseX, mouseY, 0);
		}

		private boolean clickFamily(double mouseX, double mouseY, int left, int top, int width, int height) {
			// The Back button sits at the same spot as the one drawn in renderFamily.
			if (inside(mouseX, mouseY, left + 12, top + 10, 44, 18)) {
				this.view = View.HOME;
				rememberState();
				return true;
			}

			List<NamedPaintColor> colors = DATA.families().get(this.selectedFamily);
			// The page is not clamped here; renderFamily clamps it every frame before the next
			// click.
			int maxPage = Math.max(0, (colors.size() - 1) / COLORS_PER_PAGE);
			int prevX = left + width - 96;
			int nextX = left + width - 52;
			int y = top + height - 28;
			if (inside(mouseX, mouseY, prevX, y, 38, 18) && this.colorPage > 0) {
				this.colorPage--;
				rememberState();
				return true;
			}
			if (inside(mouseX, mouseY, nextX, y, 38, 18) && this.colorPage < maxPage) {
				this.colorPage++;
				rememberState();
				return true;
			}

			int cellWidth = 68;
			int cellHeight = 28;
			int gap = 5;
			int gridStartX = centeredGridStartX(left, width, cellWidth, gap, COLOR_GRID_COLUMNS);
			int gridStartY = top + 48;
			int start = this.colorPage * COLORS_PER_PAGE;
			int end = Math.min(start + COLORS_PER_PAGE, colors.size());
			for (int index = start; index < end; index++) {
				int cell = index - start;
				int x = gridStartX + (cell % COLOR_GRID_COLUMNS) * (cellWidth + gap);
				int cellY = gridStartY + (cell / COLOR_GRID_COLUMNS) * (cellHeight + gap);
				if (inside(mouseX, mouseY, x, cellY, cellWidth, cellHeight)) {
					// selectedFamily is left as is, because the color came from the family being
					// browsed.
					this.selectedColor = colors.get(index);
					this.view = View.COLOR;
					rememberState();
					return true;
				}
			}
			return super.mouseClicked(mouseX, mouseY, 0);
		}

		private boolean clickColor(double mouseX, double mouseY, int left, int top, int width, int height) {
			if (inside(mouseX, mouseY, left + 12, top + 10, 44, 18)) {
				// With an active query, every view except COLOR renders as search results, so
				// returning to HOME shows the results again; otherwise Back returns to the family
				// grid.
				this.view = hasSearch() ? View.HOME : View.FAMILY;
				rememberState();
				return true;
			}
			return super.mouseClicked(mouseX, mouseY, 0);
		}

		private boolean clickSearch(double mouseX, double mouseY, int left, int top, int width, int height) {
			List<NamedPaintColor> results = filteredColors();
			int maxPage = Math.max(0, (results.size() - 1) / COLORS_PER_PAGE);
			int prevX = left + width - 96;
			int nextX = left + width - 52;
			int y = top + height - 28;
			if (inside(mouseX, mouseY, prevX, y, 38, 18) && this.colorPage > 0) {
				this.colorPage--;
				rememberState();
				return true;
			}
			if (inside(mouseX, mouseY, nextX, y, 38, 18) && this.colorPage < maxPage) {
				this.colorPage++;
				rememberState();
				return true;
			}

			int cellWidth = 68;
			int cellHeight = 28;
			int gap = 5;
			int gridStartX = centeredGridStartX(left, width, cellWidth, gap, COLOR_GRID_COLUMNS);
			int gridStartY = top + 54;
			int start = this.colorPage * COLORS_PER_PAGE;
			int end = Math.min(start + COLORS_PER_PAGE, results.size());
			for (int index = start; index < end; index++) {
				int cell = index - start;
				int x = gridStartX + (cell % COLOR_GRID_COLUMNS) * (cellWidth + gap);
				int cellY = gridStartY + (cell / COLOR_GRID_COLUMNS) * (cellHeight + gap);
				if (inside(mouseX, mouseY, x, cellY, cellWidth, cellHeight)) {
					this.selectedColor = results.get(index);
					// Sets the family from the color itself so the color view's range label and a
					// later Back point to the right family.
					this.selectedFamily = baseDyeFor(this.selectedColor);
					this.view = View.COLOR;
					rememberState();
					return true;
				}
			}
			return super.mouseClicked(mouseX, mouseY, 0);
		}

		private void updateSearchBoxBounds(int left, int top, int width) {
			if (searchBox != null) {
				// The 138 px box sits 20 px in from the panel's right edge.
				searchBox.setPosition(left + width - 158, top + 10);
			}
		}

		private boolean hasSearch() {
			return !normalizedSearch().isEmpty();
		}

		/**
		 * Trimmed and lowercased with the root locale, so matching does not depend on the system
		 * language.
		 */
		private String normalizedSearch() {
			return searchQuery.trim().toLowerCase(Locale.ROOT);
		}

		/**
		 * Matches on a lowercase substring of the name. Results are sorted by the family dye's
		 * display name (alphabetical, not BASE_DYES order), then familyName, then name. A blank
		 * query returns an empty list.
		 */
		private List<NamedPaintColor> filteredColors() {
			String query = normalizedSearch();
			if (query.isEmpty()) {
				return List.of();
			}
			List<NamedPaintColor> results = new ArrayList<>();
			for (NamedPaintColor color : NamedPaintColor.all()) {
				if (color.name().toLowerCase(Locale.ROOT).contains(query)) {
					results.add(color);
				}
			}
			results.sort(Comparator.comparing((NamedPaintColor color) -> dyeName(baseDyeFor(color)))
				.thenComparing(NamedPaintColor::familyName)
				.thenComparing(NamedPaintColor::name));
			return results;
		}

		/**
		 * Called after every state change so a reopened guide starts where this one left off. The
		 * color is saved by id and looked up again by colorById.
		 */
		private void rememberState() {
			rememberedView = this.view;
			rememberedFamily = this.selectedFamily;
			rememberedColorId = this.selectedColor == null ? "" : this.selectedColor.id();
			rememberedPage = this.colorPage;
			rememberedSearch = this.searchQuery;
		}

		/**
		 * Draws the shadow offset by 4 px first, then the panel, its outline, and a faint inner
		 * highlight.
		 */
		private static void drawPanel(GuiGraphics graphics, int left, int top, int width, int height) {
			graphics.fill(left + 4, top + 4, left + width + 4, top + height + 4, PANEL_SHADOW);
			graphics.fill(left, top, left + width, top + height, PANEL_COLOR);
			graphics.renderOutline(left, top, width, height, LINE_COLOR);
			graphics.renderOutline(left + 4, top + 4, width - 8, height - 8, 0x55FFFFFF);
		}

		private static void drawButton(GuiGraphics graphics, int x, int y, int width, int height, boolean hovered, boolean selected) {
			// The selected state takes precedence over hover.
			graphics.fill(x, y, x + width, y + height, selected ? BUTTON_SELECTED : hovered ? BUTTON_HOVER : BUTTON_COLOR);
			graphics.renderOutline(x, y, width, height, LINE_COLOR);
		}

		private static void drawSmallButton(GuiGraphics graphics, int x, int y, int width, int height, String label, boolean hovered) {
			drawButton(graphics, x, y, width, height, hovered, false);
			// This method is static, so it uses the client's font instead of the screen's font
			// field.
			graphics.drawString(Minecraft.getInstance().font, label, x + 6, y + 5, TEXT_COLOR, false);
		}

		private static void drawSwatch(GuiGraphics graphics, int x, int y, int width, int height, int argb) {
			graphics.fill(x, y, x + width, y + height, 0xFF000000 | argb & 0xFFFFFF);
			graphics.renderOutline(x, y, width, height, LINE_COLOR);
			// Adds a 2 px highlight strip. At width 16 it runs from x+2 to x+8, and at widths
			// below 4 it has no width.
			graphics.fill(x + 2, y + 2, x + Math.max(2, width / 2), y + 4, 0x33FFFFFF);
		}

		private static void drawRecipeSlot(GuiGraphics graphics, int x, int y) {
			graphics.fill(x, y, x + 26, y + 26, 0xFFE8D8AF);
			graphics.renderOutline(x, y, 26, 26, LINE_COLOR);
		}

		private static void drawFittedString(GuiGraphics graphics, Font font, String text, int x, int y, int maxWidth, int color) {
			graphics.drawString(font, fitToWidth(font, text, maxWidth), x, y, color, false);
		}

		private static int centeredGridStartX(int left, int width, int cellWidth, int gap, int columns) {
			// Example: a 462 px panel with the 433 px color grid starts at left + 14. A narrower
			// panel gives a negative offset, and the grid then spills past both edges.
			int gridWidth = columns * cellWidth + gap * (columns - 1);
			return left + (width - gridWidth) / 2;
		}

		private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
			// Uses half-open bounds, so a point on the right or bottom edge is outside.
			return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
		}

		/**
		 * A long value is cut to maxLength - 1 characters plus "." so the result is exactly
		 * maxLength long: "Light Gray" with 8 becomes "Light G.". At 1 or less the value is cut
		 * with no dot.
		 */
		private static String trimmed(String value, int maxLength) {
			if (value.length() <= maxLength) {
				return value;
			}
			if (maxLength <= 1) {
				return value.substring(0, maxLength);
			}
			return value.substring(0, maxLength - 1) + ".";
		}

		/**
		 * Works in pixels rather than characters, dropping one character at a time until the
		 * prefix plus "." fits. It returns "" when even the dot alone is too wide or no prefix
		 * fits.
		 */
		private static String fitToWidth(Font font, String value, int maxWidth) {
			if (font.width(value) <= maxWidth) {
				return value;
			}
			if (maxWidth <= font.width(".")) {
				return "";
			}
			String ellipsis = ".";
			int available = maxWidth - font.width(ellipsis);
			int length = value.length();
			while (length > 0 && font.width(value.substring(0, length)) > available) {
				length--;
			}
			return length <= 0 ? "" : value.substring(0, length) + ellipsis;
		}
	}
}
