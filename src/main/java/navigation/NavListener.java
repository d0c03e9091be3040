package navigation;

public interface NavListener {
}
