package refresh;

public interface RefreshListener {
}
