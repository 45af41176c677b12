/*
 * Stores objects in a rows-by-cols array addressed as [row][column]. It persists the grid as a
 * version number, the two dimensions, and then each cell in row-major order through Serializer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 2 dimensional grid of objects.
 */
public final class ObjectGrid
	implements Persistable {
	private Object[][] cells;
	public int rows, cols;

	public ObjectGrid() {
		this(0, 0);
	}

	public ObjectGrid(
		int rows,
		int cols) {
		resize(rows, cols);
	}

	public void resize(
		int rows,
		int cols) {
		// Resizing allocates a fresh array, so all earlier cells are dropped and read back as
		// null.
		cells =
			new Object[rows][cols];
		this.rows = rows;
		this.cols = cols;
	}

	public void set(
		int i,
		int j,
		Object object) {
		// Indices outside the grid throw ArrayIndexOutOfBoundsException.
		cells[i][j] = object;
	}

	public Object get(
		int i,
		int j) {
		return cells[i][j];
	}

	public void writeTo(DataOutputStream output)
		throws IOException {
		output.writeInt(90); // version
		final int rows = this.rows;
		final int cols = this.cols;
		output.writeInt(rows);
		output.writeInt(cols);
		final Object[][] cells = this.cells;
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				Serializer.write(
					cells[y][x],
					output);
			}
		}
	}

	public void readFrom(DataInputStream input)
		throws IOException {
		// The version is read only to skip it; any value is accepted.
		input.readInt(); // version
		final int rows = input.readInt();
		final int cols = input.readInt();
		resize(rows, cols);
		final Object[][] cells = this.cells;
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				cells[y][x] =
					Serializer.read(input);
			}
		}
	}
}
