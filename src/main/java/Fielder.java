import javax.microedition.lcdui.Graphics;

/**
 * The batsman on strike in the pitch view, drawn from /batsman.png and /batsman.bin. Animations
 * 0 to 26 are the right-hander's (24 is the stance), 27 to 53 the same for a left-hander, 54 to
 * 57 shared shots, 60 and 61 the dismissal, 62 and 63 the sideways walk. He can step across the
 * crease a stepWidth at a time and is put back on his mark by setSide.
 */
public final class Fielder {

    private static final int WALK_SPEED = 3;

    int x;
    int y;
    /** 0 right-handed, 1 left-handed. */
    byte side;
    SpriteSheet animation;
    int animationIndex;
    int stepWidth = 12;
    /** Pixels still to walk sideways. */
    int moveOffset;
    boolean facingRight;
    /** Extra hit-box size for the user's shots, by difficulty 0 (easy) to 2 (hard). */
    int[] hitPadding = {10, 5, 0};
    /** Extra hit-box size for the computer's shots, by difficulty. */
    int[] aiHitPadding = {0, 5, 10};
    private int homeX;

    /**
     * mode is the starting side.
     */
    public Fielder(int x2, int y2, byte mode) {
        animation = new SpriteSheet("/batsman.png", "/batsman.bin");
        animation.load();
        homeX = x2;
        x = x2;
        y = y2;
        setSide(mode);
    }

    /**
     * Takes guard on his mark in the stance of that hand.
     */
    public final void setSide(byte side2) {
        side = side2;
        x = homeX;
        moveOffset = 0;
        setAnimation(side == 0 ? 24 : 51);
    }

    public final void setAnimation(int anim) {
        animationIndex = anim;
        animation.setFrame(anim);
    }

    /**
     * One frame: the animation moves on a step and a sideways walk moves on; at the end of the
     * walk he goes back to his stance.
     */
    public final void update() {
        animation.isFrameVisible(animationIndex);
        if (moveOffset > 0) {
            int step = moveOffset < WALK_SPEED ? moveOffset : WALK_SPEED;
            x += facingRight ? step : -step;
            moveOffset -= step;
            if (moveOffset == 0 && animationIndex >= 62) {
                setAnimation(side == 0 ? 24 : 51);
            }
        }
    }

    public final void draw(Graphics g) {
        animation.drawAnimation(g, animationIndex, x, y);
    }

    /**
     * Starts a walk of one stepWidth: 0 to the left, 1 to the right.
     */
    public final void setDirection(int d) {
        moveOffset = stepWidth;
        setAnimation(side == 0 ? 62 : 63);
        facingRight = d == 1;
    }

    public final int getPosition() {
        return x;
    }

    /**
     * The user's step across the crease (0 left, 1 right), taken when the last one is done and
     * while it keeps him within two steps of his mark.
     */
    public final void setPosition(int d) {
        int to = d == 1 ? x + stepWidth : x - stepWidth;
        if (moveOffset == 0 && to >= homeX - 2 * stepWidth && to <= homeX + 2 * stepWidth) {
            setDirection(d);
        }
    }
}
