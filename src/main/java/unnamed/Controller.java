package unnamed;

/**
 * Marks a screen that scripts and component requests act on.
 */
public interface Controller
{
}
