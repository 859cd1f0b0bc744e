/*
 * Holds the lifecycle objects shared across initialization: two callback lists, a lifecycle state,
 * and a stage registry keyed to the WaveInitializationStage class. addInitializationTask appends a
 * task directly to that registry's task list.
 */
package io.privonor.wave.internal;

import io.privonor.wave.CallbackList;
import io.privonor.wave.LifecycleState;
import io.privonor.wave.StageRegistry;
import io.privonor.wave.internal.init.WaveInitializationStage;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

public final class WaveLifecycle {

    public final CallbackList lifecycleCallbacks = new CallbackList();

    /**
     * Manages the stages of {@link WaveInitializationStage}.
     */
    public final StageRegistry stageRegistry = new StageRegistry(Reflection.getOrCreateKotlinClass(WaveInitializationStage.class));

    public final LifecycleState state = new LifecycleState();

    public final CallbackList destroyCallbacks = new CallbackList();

    /**
     * Adds the task to the tasks of the stage registry.
     */
    public static void addInitializationTask(WaveLifecycle waveLifecycle, Function0 task) {
        waveLifecycle.stageRegistry.tasks.add(task);
    }
}
