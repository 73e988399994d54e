/*
 * Plays animations whose frames have individual durations taken from GameEngine tables, and draws
 * or measures the current frame. start picks a sequence within the group, and advance moves a time
 * accumulator forward or backward across frame boundaries. drawFrame walks the frame's parts to
 * either draw them with flip and axis-swap flags or grow the box in bounds. The static graphics,
 * bounds and scratch fields are shared by all animators.
 */
import javax.microedition.lcdui.Graphics;

// Animated sprite drawing box

public final class SpriteAnimator {

    private int[] durations;

    private int direction;
    int sequence;							// animation sequence
    /**
     * accumulator is elapsed time in the sequence, from 0 to totalLength; stepStart and target are
     * where the current frame begins and ends in the direction of play.
     */
    private int accumulator;
    private int frameCount;							// number of frames
    private int offsetX, offsetY;
    private int frameIndex;
    private int target;
    /**
     * Flag 2 mirrors X, flag 1 mirrors Y and flag 4 swaps X and Y in drawFrame.
     */
    private int flags;
    private int totalLength;
    private int group;
    private boolean looping;
    private int stepStart;
    private int posY;
    private static Graphics graphics;

    public static int[] bounds;

    private static short[][] scratch;

    public SpriteAnimator() {
        this(0, 0);
    }

    public SpriteAnimator(int group, int posY) {
        setPosition(group, posY);
    }

    public final boolean isVisible() {
        return GameEngine.isRunning() && GameEngine.inView(group, posY) && durations != null;
    }

    public final void setPosition(int group, int posY) {
        this.group = group;
        this.posY = posY;
    }

    public final void restart() {
        start(sequence, looping, flags);
    }

    public final void play(int animId, boolean looping) {
        start(animId, looping, flags);
    }

    /**
     * durations holds each frame's duration and totalLength is their sum. Starting always rewinds
     * to frame 0, playing forward.
     */
    public final void start(int animId, boolean looping, int flags) {
        sequence = animId;
        durations = GameEngine.sequences[group][sequence];
        frameCount = durations.length;
        totalLength = 0;
        for (int i = 0; i < frameCount; i++) {
            totalLength += durations[i];
        }
        this.looping = looping;
        setDirection(1);
        this.flags = flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final boolean advance(int delta) {
        // Returns true only on the call that reaches the end of a non-looping sequence; a finished
        // animation or a zero delta changes nothing.
        if (isFinished() || delta == 0) {
            return false;
        }
        accumulator += direction * delta;
        // Loops so one delta can cross several frames. With durations {100,100} and delta 250 from
        // the start, frame 1 is entered with target 200. A non-looping animation then clamps to
        // 200 and returns true, while a looping one wraps to 50 on frame 0.
        for (; direction > 0 && accumulator >= target || direction < 0 && accumulator <= target; ) {
            if (frameIndex == (direction > 0 ? frameCount - 1 : 0)) {
                if (looping) {
                    accumulator -= direction * totalLength;
                    resetFrame(direction);
                } else {
                    accumulator = direction > 0 ? totalLength : 0;
                    return true;
                }
            } else {
                frameIndex += direction;
                stepStart = target;
                target += direction * durations[frameIndex];
            }
        }

        return false;
    }

    public final void draw(Graphics g, int ox, int oy) {
        offsetX += ox;
        offsetY += oy;
        graphics = g;
        drawFrame(0);
        graphics = null;
        offsetX -= ox;
        offsetY -= oy;
    }

    // Computes the bounding box of the current frame into bounds[0..3], width and height into bounds[4..5]
    public final void computeBounds() {
        bounds[0] = Integer.MAX_VALUE;
        bounds[1] = Integer.MAX_VALUE;
        bounds[2] = Integer.MIN_VALUE;
        bounds[3] = Integer.MIN_VALUE;
        drawFrame(2);
        bounds[4] = bounds[2] - bounds[0];
        bounds[5] = bounds[3] - bounds[1];
    }

    public final void stopLooping() {
        looping = false;
    }

    public final void reverse() {
        // Swapping the frame's edges keeps the accumulator inside the current frame while advance
        // now aims at its other edge.
        int t = stepStart;
        stepStart = target;
        target = t;
        direction = -direction;
    }

    public final boolean isFinished() {
        // Holds only where advance clamps a non-looping animation: the last frame (first when
        // playing backward) with accumulator at that frame's end.
        return !looping && frameIndex == (direction > 0 ? frameCount - 1 : 0) && accumulator == target;
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    private void drawFrame(int mode) {
        // Part offsets pack signed X in the high 16 bits and signed Y in the low 16; imageSize
        // packs width and height the same way, unsigned.
        short frame = GameEngine.frameRefs[group][sequence][frameIndex];
        for (int i = 0; i >= 0; i--) {
            for (int j = GameEngine.partCounts[group][frame] - 1; j >= 0; j--) {
                short part = GameEngine.partIds[group][frame][j];
                scratch[0][0] = part;
                scratch[0][1] = scratch[0][2] = 0;
                for (int k = 0; k < scratch.length; k++) {
                    short image = scratch[k][0];

                    int offset = GameEngine.partOffsets[group][frame][j];
                    int xPos = (offset >> 16) + scratch[k][1];
                    int yPos = (short) offset + scratch[k][2];
                    int size = GameEngine.imageSize(image);
                    int w = size >>> 16;
                    // Mirroring negates the far edge, so a part at x 3 with width 10 lands at -13,
                    // keeping the origin as the mirror axis.
                    if ((flags & 2) != 0) {
                        xPos = -(xPos + w);
                    }
                    int h = size & 0xffff;
                    if ((flags & 1) != 0) {
                        yPos = -(yPos + h);
                    }
                    if ((flags & 4) != 0) {
                        int t = xPos;
                        xPos = yPos;
                        yPos = t;
                        int ss = w;
                        w = h;
                        h = ss;
                    }
                    xPos += offsetX;
                    yPos += offsetY;
                    // Mode 0 draws, mode 1 does nothing, and any other mode (2 from computeBounds)
                    // widens bounds[0..3] to cover the part.
                    if (mode == 0) {
                        GameEngine.loadImage(image, false).draw(graphics, xPos, yPos, GameEngine.transformFlags(flags, GameEngine.getImageFlags(image)));
                    } else if (mode != 1) {
                        bounds[0] = xPos < bounds[0] ? xPos : bounds[0];
                        bounds[2] = xPos + w < bounds[2] ? bounds[2] : xPos + w;
                        bounds[1] = yPos < bounds[1] ? yPos : bounds[1];
                        bounds[3] = yPos + h < bounds[3] ? bounds[3] : yPos + h;
                    }
                }

            }

        }

    }

    private void setDirection(int newDirection) {
        resetFrame(newDirection);
        accumulator = stepStart;
        direction = newDirection;
    }

    private void resetFrame(int newDirection) {
        if (newDirection == 1) {
            frameIndex = 0;
            stepStart = 0;
            target = durations[0];
        } else {
            frameIndex = frameCount - 1;
            stepStart = totalLength;
            // Backward play counts down from totalLength: durations {100,50} give stepStart 150
            // and target 100 on frame 1.
            target = totalLength - durations[frameCount - 1];
        }
    }

    static {
        // One scratch row holds a part id and its two extra offsets, so each part is visited once.
        scratch = new short[1][3];
        bounds = new int[6];
    }
}
