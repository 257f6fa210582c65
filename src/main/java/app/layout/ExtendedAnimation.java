package app.layout;

/** An animation with its own finish step, run when the app's progress animation ends. */
public interface ExtendedAnimation {
    void onFinished();
}
