import javax.microedition.lcdui.Graphics;

/**
 * The ball in the top-down field view, in world units (the 1564 by 816 ground, drawn at a fifth
 * of the size). z is the height. The caller sets the speeds, direction, lift and friction and
 * calls launch; update then moves it one step: lift and gravity in the air, a bounce, and
 * friction on the ground, until it stops.
 */
public final class MatchState {

    private static final int GRAVITY = 2;
    /** Horizontal speeds are kept in sixteenths of a unit so friction can slow them smoothly. */
    private static final int FIXED = 16;

    int x;
    int y;
    int z;
    int speedX;
    int speedY;
    int dirX;
    int dirY;
    int lift;
    int remainingLift;
    int friction;
    int tick;
    boolean bounced;
    boolean willPitch;
    boolean stopped;
    /** Where the ball first lands, worked out by launch. */
    int pitchX;
    int pitchY;
    /** Where the ball comes to rest, worked out by launch. */
    int stopX;
    int stopY;
    private int velX;
    private int velY;
    private int subX;
    private int subY;
    private int throwSpeed;
    private int throwX;
    private int throwY;

    /**
     * Starts a shot from x, y, z with the speeds, direction and lift set by the caller, and works
     * out the landing point and the resting point by running the flight on ahead.
     */
    public final void launch() {
        velX = dirX * speedX * FIXED;
        velY = dirY * speedY * FIXED;
        subX = 0;
        subY = 0;
        throwSpeed = 0;
        willPitch = z > 0 || remainingLift > 0;
        int x0 = x;
        int y0 = y;
        int z0 = z;
        int lift0 = remainingLift;
        int velX0 = velX;
        int velY0 = velY;
        pitchX = x;
        pitchY = y;
        while (!stopped) {
            boolean before = bounced;
            step();
            if (bounced && !before) {
                pitchX = x;
                pitchY = y;
            }
        }
        stopX = x;
        stopY = y;
        x = x0;
        y = y0;
        z = z0;
        remainingLift = lift0;
        velX = velX0;
        velY = velY0;
        subX = 0;
        subY = 0;
        bounced = false;
        stopped = false;
    }

    public final void update() {
        if (stopped) {
            return;
        }
        tick++;
        if (throwSpeed > 0) {
            stepThrow();
        } else {
            step();
        }
    }

    /**
     * Sends the ball from where it is toward (tx, ty) as a flat throw; speed is the distance per
     * step, negative toward the target.
     */
    public final void throwTo(int tx, int ty, int speed) {
        throwX = tx;
        throwY = ty;
        throwSpeed = Math.abs(speed);
        stopped = false;
        z = 4;
    }

    public final void stop() {
        velX = 0;
        velY = 0;
        remainingLift = 0;
        throwSpeed = 0;
        stopped = true;
    }

    /**
     * Draws the shadow on the ground and the ball raised by its height, at a fifth of world size.
     */
    public final void draw(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(x / 5 - 1, y / 5 - 1, 3, 3);
        g.setColor(255, 255, 255);
        g.fillRect(x / 5 - 1, (y - z) / 5 - 2, 3, 3);
    }

    private void step() {
        subX += velX;
        subY += velY;
        x += subX / FIXED;
        y += subY / FIXED;
        subX %= FIXED;
        subY %= FIXED;
        if (z > 0 || remainingLift > 0) {
            z += remainingLift;
            remainingLift -= GRAVITY;
            if (z <= 0) {
                // Landing: a third of the fall comes back as a hop and a quarter of the pace is
                // lost.
                z = 0;
                bounced = true;
                remainingLift = -remainingLift / 3;
                if (remainingLift < GRAVITY) {
                    remainingLift = 0;
                }
                velX = velX * 3 / 4;
                velY = velY * 3 / 4;
            }
        }
        // Friction acts once the ball is on the ground.
        if (bounced || z == 0) {
            velX = velX * (24 - friction) / 24;
            velY = velY * (24 - friction) / 24;
        }
        if (z == 0 && remainingLift == 0 && Math.abs(velX) < FIXED && Math.abs(velY) < FIXED) {
            velX = 0;
            velY = 0;
            stopped = true;
        }
    }

    private void stepThrow() {
        int dx = throwX - x;
        int dy = throwY - y;
        int d = Math.max(Math.abs(dx), Math.abs(dy));
        if (d <= throwSpeed) {
            x = throwX;
            y = throwY;
            z = 0;
            throwSpeed = 0;
            stopped = true;
        } else {
            x += dx * throwSpeed / d;
            y += dy * throwSpeed / d;
        }
    }
}
