/*
 * Single-method callback that receives a command together with the item it targets.
 */
package unnamed;

public interface ItemCallback {
    void onCellAction(Command cmd, ActionEvent item);

}
