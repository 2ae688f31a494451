package referee;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BoardDataStructureTest {

	// Places side on each "col,row" cell and returns the board.
	static BoardDataStructure Place(int side, String... cells) {
		BoardDataStructure bds = new BoardDataStructure(3);
		for (String cell : cells)
			bds.Board[cell.charAt(0) - '0'][cell.charAt(2) - '0'] = side;
		return bds;
	}

	@Test
	void chainsWinOnlyThroughTheSixNeighbours() {
		// (1,0)-(0,1) touch through (col-1,row+1), and (0,1)-(0,2) are one row apart.
		assertEquals(BoardDataStructure.RedMove, Place(BoardDataStructure.RedMove, "1,0", "0,1", "0,2").CheckWinner());
		// (0,0)-(1,1)-(2,2) would need (col+1,row+1), which does not touch.
		assertEquals(BoardDataStructure.Empty, Place(BoardDataStructure.RedMove, "0,0", "1,1", "2,2").CheckWinner());
		assertEquals(BoardDataStructure.BlueMove, Place(BoardDataStructure.BlueMove, "0,2", "1,1", "2,0").CheckWinner());
	}

	@Test
	void noChainJoiningBothEdgesGivesEmpty() {
		assertEquals(BoardDataStructure.Empty, new BoardDataStructure(3).CheckWinner());
		// Red reaching from row 0 to row 1 only, and a blue column that joins rows, not cols.
		assertEquals(BoardDataStructure.Empty, Place(BoardDataStructure.RedMove, "0,0", "0,1").CheckWinner());
		assertEquals(BoardDataStructure.Empty, Place(BoardDataStructure.BlueMove, "0,0", "0,1", "0,2").CheckWinner());
	}

	@Test
	void boardStringPutsColRowAtRowTimesSizePlusCol() {
		assertEquals("0,2,0,0,0,0,0,0,0", Place(BoardDataStructure.BlueMove, "1,0").GetBoardString());
		assertEquals("0,0,0,0,0,1,0,0,0", Place(BoardDataStructure.RedMove, "2,1").GetBoardString());
	}
}
