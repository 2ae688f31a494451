package referee;

import java.util.StringJoiner;

/**
 * A size by size Hex board, indexed Board[col][row]. Red joins row 0 to the last row, Blue
 * joins col 0 to the last col.
 */
public class BoardDataStructure {

	public static final int Empty = 0;
	public static final int RedMove = 1;
	public static final int BlueMove = 2;

	public int[][] Board;
	int size;

	public BoardDataStructure(int size) {
		this.size = size;
		Board = new int[size][size];
	}

	/**
	 * The cells separated by commas, row 0 first: (col,row) stands at index row*size+col.
	 */
	public String GetBoardString() {
		StringJoiner sj = new StringJoiner(",");
		for (int row = 0; row < size; row++)
			sj.add(Cells(row, ","));
		return sj.toString();
	}

	/**
	 * One line a row, each row indented one more space so the rhombus shows.
	 */
	public void DisplayBoard() {
		for (int row = 0; row < size; row++)
			System.out.println(" ".repeat(row) + Cells(row, " "));
	}

	String Cells(int row, String separator) {
		StringJoiner sj = new StringJoiner(separator);
		for (int col = 0; col < size; col++)
			sj.add(String.valueOf(Board[col][row]));
		return sj.toString();
	}

	/**
	 * RedMove or BlueMove when that side's chain joins its two edges, else Empty.
	 */
	public int CheckWinner() {
		boolean[][] red = new boolean[size][size];
		boolean[][] blue = new boolean[size][size];
		for (int i = 0; i < size; i++) {
			if (Joins(i, 0, RedMove, red))
				return RedMove;
			if (Joins(0, i, BlueMove, blue))
				return BlueMove;
		}
		return Empty;
	}

	// Follows the side's chain from (col,row) through the six neighbours to the far edge.
	boolean Joins(int col, int row, int side, boolean[][] seen) {
		if (col < 0 || row < 0 || col >= size || row >= size || seen[col][row] || Board[col][row] != side)
			return false;
		seen[col][row] = true;
		if ((side == RedMove ? row : col) == size - 1)
			return true;
		return Joins(col - 1, row, side, seen) || Joins(col + 1, row, side, seen) || Joins(col, row - 1, side, seen)
				|| Joins(col, row + 1, side, seen) || Joins(col + 1, row - 1, side, seen)
				|| Joins(col - 1, row + 1, side, seen);
	}
}
