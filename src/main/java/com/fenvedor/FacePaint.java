/*
 * Stores a 64 by 64 grid of packed colour ints for one painted face and edits it with paint,
 * soften and blend tools. A face whose pixels are all equal keeps just that one value and no
 * array. The first change to any pixel builds the full array through materializedPixels and clears
 * the uniform flag. Each change that alters a value bumps version so callers can notice edits.
 * Three pigment sentinels and a gold-leaf sentinel are never mixed: the tools pass them through or
 * let them replace what is there, and visibleArgb turns them into display colours.
 */
package com.fenvedor;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FacePaint
{
    public static final int SIZE = 64;
    public static final int PIXEL_COUNT = SIZE * SIZE;
    public static final int GOLD_LEAF = 0x01F6D03E;
    public static final int GOLD_BLOCK_COLOR = 0xFFF6D03E;
    public static final int PRIMITIVE_CHARCOAL = 0x03000101;
    public static final int PRIMITIVE_INK = 0x03000102;
    public static final int PRIMITIVE_WHITE = 0x03000103;
    public static final int PRIMITIVE_BLACK_COLOR = 0xFF17120F;
    public static final int PRIMITIVE_WHITE_COLOR = 0xFFF1EEE1;
    private static final int DEFAULT_SOFTEN_ALPHA_STEP = 16;
    private static final int DEFAULT_BLEND_ALPHA_STEP = 4;
    /**
     * Cache of read-only arrays for serializedPixels, one per uniform colour ever serialised.
     * Entries are never removed, so it grows with the number of distinct uniform colours.
     */
    private static final Map<Integer, int[]> SERIALIZED_UNIFORM_PIXELS = new ConcurrentHashMap<>();

    private int[] pixels;
    /**
     * While true, pixels may still be null and every read goes to uniformPixel; a new face starts
     * uniform with colour 0, meaning empty.
     */
    private boolean uniform = true;
    private int uniformPixel;
    /**
     * Counts successful setPixel changes only; writes that leave a pixel unchanged do not bump it.
     */
    private int version;

    public FacePaint()
    {
    }

    public FacePaint(int[] copyFrom)
    {
        // A null array fails here with NullPointerException before any other check.
        if (copyFrom.length != PIXEL_COUNT)
            throw new IllegalArgumentException("A painted face must contain 4096 pixels");

        int first = copyFrom[0];
        // Scans until the first differing pixel so a uniform input is stored as a single int with
        // no array.
        boolean everySame = true;
        for (int i = 1; i < PIXEL_COUNT; i++)
        {
            if (copyFrom[i] != first)
            {
                everySame = false;
                break;
            }
        }

        if (everySame)
            uniformPixel = first;
        else
        {
            uniform = false;
            // Copies so later edits to the caller's array do not reach this face.
            pixels = Arrays.copyOf(copyFrom, PIXEL_COUNT);
        }
    }

    /**
     * Row-major: for example x 3, y 2 gives 2 * 64 + 3 = 131. There is no bounds check here; the
     * pixel tools reject out-of-range indexes themselves.
     */
    public static int index(int x, int y)
    {
        return y * SIZE + x;
    }

    public static boolean isGoldLeaf(int argb)
    {
        return argb == GOLD_LEAF;
    }

    public static boolean isPrimitivePigment(int argb)
    {
        return argb == PRIMITIVE_CHARCOAL
                || argb == PRIMITIVE_INK
                || argb == PRIMITIVE_WHITE;
    }

    public static boolean isPrimitiveInk(int argb)
    {
        return argb == PRIMITIVE_INK;
    }

    /**
     * Maps each sentinel pigment to the opaque colour shown for it; every other value is returned
     * as is, including RGB-only values with a zero alpha byte.
     */
    public static int visibleArgb(int argb)
    {
        if (isGoldLeaf(argb))
            return GOLD_BLOCK_COLOR;
        if (argb == PRIMITIVE_CHARCOAL || argb == PRIMITIVE_INK)
            return PRIMITIVE_BLACK_COLOR;
        if (argb == PRIMITIVE_WHITE)
            return PRIMITIVE_WHITE_COLOR;
        return argb;
    }

    public static int withPaintAlpha(int argb, int alphaStep)
    {
        // Empty paint and special pigments are returned unchanged; the generic
        // alpha-step tools must not rewrite them into ordinary translucent paint.
        if (argb == 0 || isGoldLeaf(argb) || isPrimitivePigment(argb))
            return argb;

        // Preserve visual colour when the step tools meet an RGB-only pixel.
        // Writing such pixels directly as zero alpha would make the stroke invisible.
        argb = normalizeArgb(argb);
        // Scales the pixel's existing alpha by the step out of 255. For example 0xFF112233 with
        // step 128 gives 255 * 128 / 255 = 128, so 0x80112233. A result of 0 becomes empty paint
        // rather than a colour with zero alpha.
        int alpha = clampAlpha(alphaStep);
        int paintedAlpha = (argb >>> 24) * alpha / 255;
        return paintedAlpha == 0 ? 0 : (paintedAlpha << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Composites source over destination with straight alpha. A zero source always clears the
     * pixel, and sentinels replace or are replaced outright without mixing. Both sides get
     * normalizeArgb first so an RGB-only value counts as opaque.
     */
    public static int blendArgb(int destination, int source)
    {
        if (source == 0)
            return 0;
        if (destination == 0)
            return isGoldLeaf(source) || isPrimitivePigment(source) ? source : normalizeArgb(source);
        if (isGoldLeaf(destination) || isGoldLeaf(source)
                || isPrimitivePigment(destination) || isPrimitivePigment(source))
            return source;

        // Normalize opaque RGB-only values before compositing. Otherwise their
        // zero alpha byte allows source copy to erase previous strokes.
        source = normalizeArgb(source);
        int normalizedDestination = normalizeArgb(destination);

        int sourceAlpha = source >>> 24;
        int destinationAlpha = normalizedDestination >>> 24;
        if (sourceAlpha <= 0)
            return destination;
        if (destinationAlpha <= 0)
            return source;

        int sourceInverseAlpha = 255 - sourceAlpha;
        // Over-operator alpha: for example source alpha 128 over an opaque destination gives 128 +
        // 255 * 127 / 255 = 255.
        int outputAlpha = sourceAlpha + destinationAlpha * sourceInverseAlpha / 255;
        if (outputAlpha <= 0)
            return 0;

        // Each channel is the alpha-weighted mix divided by the output alpha; with the alphas
        // above, red 255 over red 0 gives 255 * 128 * 255 / (255 * 255) = 128.
        int red = blendChannel(source >> 16 & 255, sourceAlpha,
                normalizedDestination >> 16 & 255, destinationAlpha, sourceInverseAlpha, outputAlpha);
        int green = blendChannel(source >> 8 & 255, sourceAlpha,
                normalizedDestination >> 8 & 255, destinationAlpha, sourceInverseAlpha, outputAlpha);
        int blue = blendChannel(source & 255, sourceAlpha,
                normalizedDestination & 255, destinationAlpha, sourceInverseAlpha, outputAlpha);
        return outputAlpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Lowers alpha by the clamped step: alpha 255 with the default step 16 leaves 239, while alpha
     * 10 drops to 0 and the pixel is cleared.
     */
    private static int softenArgb(int argb, int alphaStep)
    {
        if (argb == 0 || isGoldLeaf(argb) || isPrimitivePigment(argb))
            return argb;
        argb = normalizeArgb(argb);
        int alpha = Math.max(0, (argb >>> 24) - clampAlpha(alphaStep));
        return alpha == 0 ? 0 : alpha << 24 | argb & 0x00FFFFFF;
    }

    /**
     * Averages the 3 by 3 neighbourhood, clipped at the grid edges, then lowers the averaged alpha
     * by the step. Empty, sentinel and zero-alpha neighbours are skipped, and a sentinel centre is
     * returned untouched.
     */
    private int blendAroundPixel(int index, int alphaStep)
    {
        int source = pixelAt(index);
        if (isGoldLeaf(source) || isPrimitivePigment(source))
            return source;

        int x = index % SIZE;
        int y = index / SIZE;
        int totalWeight = 0;
        int weightedAlpha = 0;
        int alphaWeight = 0;
        int red = 0;
        int green = 0;
        int blue = 0;

        for (int neighborY = Math.max(0, y - 1); neighborY <= Math.min(SIZE - 1, y + 1); neighborY++)
        {
            for (int neighborX = Math.max(0, x - 1); neighborX <= Math.min(SIZE - 1, x + 1); neighborX++)
            {
                int pixel = pixelAt(index(neighborX, neighborY));
                if (pixel == 0 || isGoldLeaf(pixel) || isPrimitivePigment(pixel))
                    continue;
                pixel = normalizeArgb(pixel);
                int alpha = pixel >>> 24;
                if (alpha <= 0)
                    continue;

                // The centre pixel counts four times as much as each neighbour.
                int weight = neighborX == x && neighborY == y ? 4 : 1;
                totalWeight += weight;
                weightedAlpha += alpha * weight;
                alphaWeight += alpha * weight;
                red += (pixel >> 16 & 255) * alpha * weight;
                green += (pixel >> 8 & 255) * alpha * weight;
                blue += (pixel & 255) * alpha * weight;
            }
        }

        if (alphaWeight <= 0 || totalWeight <= 0)
            return source;
        // Alpha is the weight-averaged neighbour alpha, while each channel is divided by the
        // summed alpha times weight, so more opaque pixels pull the colour harder. Example: an
        // opaque red centre (weight 4) and one pure blue neighbour of alpha 128 give alpha 1148 /
        // 5 = 229, minus 4 is 225, red 260100 / 1148 = 226 and blue 32640 / 1148 = 28.
        int alpha = Math.max(0, weightedAlpha / totalWeight - clampAlpha(alphaStep));
        if (alpha <= 0)
            return 0;
        return alpha << 24
                | red / alphaWeight << 16
                | green / alphaWeight << 8
                | blue / alphaWeight;
    }

    private static int blendChannel(int sourceChannel, int sourceAlpha,
                                    int destinationChannel, int destinationAlpha,
                                    int sourceInverseAlpha, int outputAlpha)
    {
        // Multiplying by 255 in both terms keeps integer precision until the single final
        // division; each term is at most 255 * 255 * 255, so the sum still fits in an int.
        int premultiplied = sourceChannel * sourceAlpha * 255
                + destinationChannel * destinationAlpha * sourceInverseAlpha;
        return premultiplied / (outputAlpha * 255);
    }

    private static int normalizeArgb(int argb)
    {
        argb = visibleArgb(argb);
        // A nonzero value whose alpha byte is 0 gets full alpha, so an RGB-only colour is treated
        // as opaque; 0 stays empty.
        return argb != 0 && argb >>> 24 == 0 ? argb | 0xFF000000 : argb;
    }

    private static int clampAlpha(int alpha)
    {
        return Math.max(0, Math.min(255, alpha));
    }

    private int pixelAt(int index)
    {
        // Reads never allocate; a uniform face answers from the single stored value.
        return uniform ? uniformPixel : pixels[index];
    }

    private int[] materializedPixels()
    {
        if (pixels == null)
        {
            pixels = new int[PIXEL_COUNT];
            // A new int array is already all zero, so the fill is only needed for a nonzero
            // uniform colour.
            if (uniformPixel != 0)
                Arrays.fill(pixels, uniformPixel);
        }
        return pixels;
    }

    public boolean setPixel(int index, int rgba)
    {
        // Out-of-range indexes and writes that change nothing return false without allocating or
        // bumping version.
        if (index < 0 || index >= PIXEL_COUNT || pixelAt(index) == rgba)
            return false;
        materializedPixels()[index] = rgba;
        uniform = false;
        version++;
        return true;
    }

    public boolean paintPixel(int index, int argb)
    {
        // The range check comes first so pixelAt is never called with a bad index on a non-uniform
        // face.
        return index >= 0 && index < PIXEL_COUNT
                && setPixel(index, blendArgb(pixelAt(index), argb));
    }

    public boolean softenPixel(int index)
    {
        return softenPixel(index, DEFAULT_SOFTEN_ALPHA_STEP);
    }

    public boolean softenPixel(int index, int alphaStep)
    {
        return index >= 0 && index < PIXEL_COUNT
                && setPixel(index, softenArgb(pixelAt(index), alphaStep));
    }

    public boolean blendPixel(int index)
    {
        return blendPixel(index, DEFAULT_BLEND_ALPHA_STEP);
    }

    public boolean blendPixel(int index, int alphaStep)
    {
        return index >= 0 && index < PIXEL_COUNT
                && setPixel(index, blendAroundPixel(index, alphaStep));
    }

    public boolean matches(int[] candidate)
    {
        if (candidate.length != PIXEL_COUNT)
            return false;
        // Non-uniform faces compare arrays directly; a uniform face checks each candidate value
        // against the one stored colour without building an array.
        if (!uniform)
            return Arrays.equals(pixels, candidate);
        for (int pixel : candidate)
        {
            if (pixel != uniformPixel)
                return false;
        }
        return true;
    }

    public int version()
    {
        return version;
    }

    public boolean isEmpty()
    {
        if (uniform)
            return uniformPixel == 0;
        for (int pixel : pixels)
        {
            if (pixel != 0)
                return false;
        }
        return true;
    }

    public boolean hasGoldLeaf()
    {
        if (uniform)
            return isGoldLeaf(uniformPixel);
        for (int pixel : pixels)
        {
            if (isGoldLeaf(pixel))
                return true;
        }
        return false;
    }

    /**
     * Null marks a face that has been edited into a per-pixel array, even if every pixel happens
     * to match again, since uniform is never set back to true.
     */
    public Integer uniformPixel()
    {
        return uniform ? uniformPixel : null;
    }

    /// Returns a fresh mutable copy of the face's pixels.
    public int[] copyPixels()
    {
        if (!uniform)
            return Arrays.copyOf(pixels, PIXEL_COUNT);

        int[] copy = new int[PIXEL_COUNT];
        if (uniformPixel != 0)
            Arrays.fill(copy, uniformPixel);
        return copy;
    }

    /// Shares one serialisation-only array per uniform colour instead of
    /// allocating a new array for every read. Callers must treat it as immutable.
    public int[] serializedPixels()
    {
        // The live backing array is returned here, not a copy.
        if (!uniform)
            return pixels;
        return SERIALIZED_UNIFORM_PIXELS.computeIfAbsent(uniformPixel, pixel ->
        {
            int[] filled = new int[PIXEL_COUNT];
            if (pixel != 0)
                Arrays.fill(filled, pixel);
            return filled;
        });
    }

    /// Returns the backing pixel array, allocating it first if needed.
    public int[] pixels() {
        return materializedPixels();
    }
}
