package app.layout;

/** One animation built for a keyframe segment, before it is grouped into a set by its start offset. */
final class AnimationEntry {
    CSSAnimation animation;
}
