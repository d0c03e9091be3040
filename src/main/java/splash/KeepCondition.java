package splash;

public interface KeepCondition {
    boolean shouldKeep();
}
