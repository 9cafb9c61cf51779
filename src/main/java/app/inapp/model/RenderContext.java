/*
 * The body of a render call: the event's values and which campaign to render.
 */
package app.inapp.model;

public class RenderContext {

    public final EventContext context;
    public final ForceSegment segment;

    public RenderContext(EventContext context, ForceSegment segment) {
        this.context = context;
        this.segment = segment;
    }
}
