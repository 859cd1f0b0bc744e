/*
 * Paints 51 five-pointed star sparkles inside a FrameLayout, each spawned just outside one of its
 * edges, drifting, spinning and fading over a random lifetime. An infinitely repeating
 * ValueAnimator advances every sparkle and invalidates the view. onDraw then rebuilds each star in
 * the shared Path and fills it with the shared Paint. start() runs the animator and turns drawing
 * on. stop(), also called on detach, cancels the animator, zeroes every alpha and makes onDraw
 * draw nothing.
 */
package io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import io.privonor.wave.Sparkle;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.random.Random;

/**
 * A container layout that draws animated star shaped sparkles which spawn along its edges.
 * The animation runs between {@link #start()} and {@link #stop()}.
 */
public final class SparkleContainerLayout extends FrameLayout {

    /**
     * Changed only by start() and stop(); it prevents the animator from starting twice and gates
     * all drawing in onDraw.
     */
    private boolean running;
    
    private final ArrayList<Sparkle> sparkles = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    
    /**
     * Palette each sparkle picks from on every reset; the alpha set in onDraw after setColor
     * replaces each color's own alpha.
     */
    private final List<Integer> colors = CollectionsKt.listOf(
            Color.parseColor("#FF3700B3"),
            Color.parseColor("#FFFF8D"),
            Color.parseColor("#B2EBF2"),
            Color.parseColor("#FFCCBC")
    );


    public SparkleContainerLayout(Context context) {
        super(context);
        init();
    }

    public SparkleContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SparkleContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A FrameLayout normally skips onDraw, so without this call no sparkle would ever be
        // painted.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
        
        // Initialize sparkles
        int numSparkles = 51;
        for (int i = 0; i < numSparkles; i++) {
            // Before layout, getWidth() and getHeight() are 0, so these first sparkles spawn
            // around the top-left corner. They reach the real edges only after their first reset.
            sparkles.add(createSparkle());
        }
    }

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    {
        animator.setDuration(1000); // 1 second loop for updates
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // The animated value is ignored. The listener runs on every animation frame, so velocity,
        // spin and age are steps per frame. The one-second infinite repeat only keeps frames
        // coming.
        animator.addUpdateListener(animation -> {
            // Update sparkles
            for (Sparkle s : sparkles) {
                // Reset if dead
                if (s.age >= s.lifetime) {
                    // Resetting before the move keeps age below lifetime, so the alpha computed
                    // below stays within 0..255.
                    resetSparkle(s);
                }
                
                // Move
                s.x += s.vx;
                s.y += s.vy;
                s.angle += s.spin;
                
                // Fade out based on age
                float progress = s.age / s.lifetime;
                // With lifetime 100 and age 50, progress is 0.5 and alpha is (int) 127.5 = 127.
                s.alpha = (int) (255 * (1 - progress));
                
                s.age++;
            }
            invalidate();
        });
    }

    /**
     * Starts the sparkle animations.
     */
    public final void start() {
        if (!running) {
            running = true;
            animator.start();
        }
    }

    /**
     * Stops the sparkle animations.
     */
    public final void stop() {
        if (running) {
            running = false;
            animator.cancel();
            for (Sparkle s : sparkles) {
                s.alpha = 0;
            }
            invalidate();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
        clearAnimation();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        for (Sparkle s : sparkles) {
            paint.setColor(s.color);
            paint.setAlpha(s.alpha);
            
            float outerRadius = s.radius;
            float innerRadius = outerRadius / 2;
            
            path.reset();
            // Build star path
            float rotDelta = (float) (Math.PI / 5); // 10 points (5 spikes)
            float rotation = (float) Math.toRadians(s.angle);
            
             path.moveTo(
                 s.x + outerRadius * (float) Math.cos(rotation),
                 s.y + outerRadius * (float) Math.sin(rotation)
            );

            // Vertices are 36 degrees apart, alternating between the inner radius (odd i) and the
            // outer radius (even i). Together with the moveTo at i = 0, this gives ten points,
            // five of them spikes.
            for (int i = 1; i < 10; i++) {
                float r = (i % 2 == 0) ? outerRadius : innerRadius;
                float theta = (i * rotDelta) + rotation;
                path.lineTo(
                    s.x + r * (float) Math.cos(theta),
                    s.y + r * (float) Math.sin(theta)
                );
            }
            path.close();
            
            canvas.drawPath(path, paint);
        }
    }

    private void resetSparkle(Sparkle s) {
        // Spawn at a random point on the edges, just outside the view
        int w = getWidth() + 12;
        int h = getHeight() + 12;
        // The view is enlarged by 6 px on each side and a random point is chosen on its outline.
        // For a 100 by 50 view, w = 112, h = 62 and the perimeter is 348. A value of 150 falls on
        // the right edge: x = 106, y = 150 - 112 - 6 = 32.
        int perimeter = 2 * w + 2 * h;
        float val = Random.Default.nextFloat() * perimeter;
        
        if (val < w) {
             s.x = val - 6;
             s.y = -6;
        } else if (val < w + h) {
             s.x = getWidth() + 6;
             s.y = (val - w) - 6;
        } else if (val < 2 * w + h) {
             s.x = (val - w - h) - 6;
             s.y = getHeight() + 6;
        } else {
             s.x = -6;
             s.y = (val - 2 * w - h) - 6;
        }
        
        // Velocity per axis is -2..2 px per frame, radius 3..8 px, lifetime 50..150 frames and
        // spin -1..1 degrees per frame.
        s.vx = (Random.Default.nextFloat() * 4 - 2);
        s.vy = (Random.Default.nextFloat() * 4 - 2);
        
        s.radius = 3 + Random.Default.nextFloat() * 5;
        s.lifetime = 50 + Random.Default.nextFloat() * 100;
        s.age = 0;
        s.alpha = 255;
        s.color = CollectionsKt.random(colors, Random.Default);
        s.angle = Random.Default.nextFloat() * 360;
        s.spin = Random.Default.nextFloat() * 2 - 1;
    }
     
    private Sparkle createSparkle() {
         Sparkle s = new Sparkle();
         resetSparkle(s);
         return s;
    }
}
