/*
 * Adapts a Runnable to a renderer callback: onStart does nothing, and onFinish runs the task.
 */
package unnamed;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public final class RunnableTask implements RenderCallback {
    public final RendererOwner owner;
    public final Runnable task;

    public RunnableTask(RendererOwner owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void onStart() {
    }

    /**
     * Runs the task, then unregisters this callback from the renderer.
     */
    @Override
    public void onFinish() {
        this.task.run();
        FlutterRenderer renderer = this.owner.renderer;
        // The renderer is read from the owner at finish time. When it is null, removal is skipped
        // and only the task runs.
        if (renderer != null) {
            renderer.removeIsDisplayingFlutterUiListener(this);
        }
    }
}
