package unnamed;

/**
 * Markup content bound to a page that is applied when run (a reconfig or replace element): a task
 * kept in the page's children, run by its key or through view.findCommand.
 */
public interface PageCallback extends ChildNode
{
}
