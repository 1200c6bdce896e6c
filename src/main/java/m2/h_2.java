package m2;

/**
 * The step that runs once a j_2 task has finished.
 */
public interface h_2 {
    Object a(j_2 result);
}
