package app.player;

/** Where an item resumes: the position it stopped at. */
public class ResumeState {
    public final long position;

    public ResumeState(long position) {
        this.position = position;
    }
}
