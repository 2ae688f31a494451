/*
 * Runs a two-player board game server: it reads settings from dialogs, then for each round accepts
 * two socket clients on one listening port and tells each its board size, side and time limit. It
 * then alternates turns, sending the board and reading a "col,row" reply. A malformed, occupied or
 * late move ends the game in the opponent's favour. Wins are tallied per player name across
 * rounds, and the final standings line is appended to a results file. The name array, the round
 * counter and the Score map are shared with PlayerWrapper, so each wrapper must be built while
 * round holds the current round.
 */
package referee;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class GameReferee {

	public int BoardSize = 7;
	public int ResponseTime = 20;
	public boolean GameOver = false;
	public int Winner = BoardDataStructure.Empty;
	public BoardDataStructure bds;
	ServerSocket serverSocket = null;
	public int StartColour = BoardDataStructure.RedMove;

	int round = 0;
	/**
	 * Keeps the first two names seen, in connection order, across every round so that sides can be
	 * swapped by name.
	 */
	String[] players = new String[2];

	/**
	 * Its constructor performs the handshake, so a client must send its name as the first line
	 * after connecting.
	 */
	class PlayerWrapper {

		private Socket connectToClient; // connection to receive data from and
										// send data to
		public int Side;
		BufferedReader isFromClient;
		PrintWriter osToClient;
		public String Name;

		public PlayerWrapper(Socket client, int side) throws IOException {
			try {
				this.connectToClient = client;
				this.Side = side;
				isFromClient = new BufferedReader(new InputStreamReader(connectToClient.getInputStream()));
				osToClient = new PrintWriter(connectToClient.getOutputStream());
				Name = isFromClient.readLine();
				// A connection closed before its name fails the round like any other read error.
				if (Name == null)
					throw new IOException("No name sent");
				System.out.println(Name);
				if (players[0] == null)
					players[0] = Name;
				else if (players[1] == null)
					players[1] = Name;
				// Sides swap each round by name: in round 0 players[0] gets 1 and the other gets
				// 2, and in round 1 they get 2 and 1; the side argument is replaced here.
				if (players[0].equals(Name))
					Side = round % 2 + 1;
				else {
					Side = ((round + 1) % 2) + 1;
				}
				// The handshake reply is one line such as "7,1,20" for size, side and seconds.
				osToClient.println(BoardSize + "," + Side + "," + ResponseTime);
				osToClient.flush();
				if (!Score.containsKey(Name))
					Score.put(Name, 0);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}

		public void sendBoardString(String s) {
			osToClient.println(bds.GetBoardString());
			osToClient.flush();
		}

		public String readMove() throws IOException {
			return isFromClient.readLine();
		}

		/**
		 * Sends two lines, the winner value and then the final board.
		 */
		public void NotifyEnding() {
			osToClient.println(Winner);
			osToClient.flush();
			osToClient.println(bds.GetBoardString());
			osToClient.flush();
		}
	}

	public static void main(String[] args) {
		new GameReferee();
	}

	HashMap<String, Integer> Score = new HashMap<String, Integer>();

	public GameReferee() {
		players = new String[2];
		String[] options = { "Single", "Tournament" };
		int rounds = JOptionPane.showOptionDialog(null, "Single Game or Tournament Match", "Single of Tournament",
				JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

		ResponseTime = Integer.parseInt(JOptionPane.showInputDialog("Maximum Response Time", "20"));
		BoardSize = Integer.parseInt(JOptionPane.showInputDialog("Board Size", "7"));

		// The first option returns index 0, which equals YES_OPTION, so one round is played; any
		// other result, including a closed dialog, gives eight rounds.
		if (rounds == JOptionPane.YES_OPTION)
			rounds = 1;
		else
			rounds = 8;
		String lastOutput = "";
		int startSize = BoardSize;
		for (round = 0; round < rounds; round++) {
			GameOver = false;
			Winner = BoardDataStructure.Empty;
			if (rounds > 1)
				BoardSize = round / 2 + startSize;
			try {
				// Port 2001 is opened once and reused for later rounds.
				if (serverSocket == null)
					serverSocket = new ServerSocket(2001, 100);
				bds = new BoardDataStructure(BoardSize);
				System.out.println("Socket made");
				System.out.println(InetAddress.getLocalHost().toString());
				Socket player1 = serverSocket.accept();
				PlayerWrapper p1 = new PlayerWrapper(player1, BoardDataStructure.Empty);
				System.out.println("Player 1 Connected");
				Socket player2 = serverSocket.accept();
				PlayerWrapper p2 = new PlayerWrapper(player2, BoardDataStructure.Empty);
				System.out.println("Player 2 Connected");
				try {
					// Adds a five-second margin, so a 20-second limit becomes 25000 ms; a late
					// reply raises SocketTimeoutException and forfeits.
					p1.connectToClient.setSoTimeout(1000 * ResponseTime + 5000);
					p2.connectToClient.setSoTimeout(1000 * ResponseTime + 5000);
					PlayerWrapper curplayer;
					if (p1.Side == BoardDataStructure.RedMove) {
						curplayer = p1;
					} else {
						curplayer = p2;
					}
					while (!GameOver) {
						try {
							curplayer.sendBoardString(bds.GetBoardString());
							// A closed connection yields null, which makes the tokenizer throw, so
							// it also forfeits.
							String move = curplayer.readMove();
							// check whether this move is valid
							try {
								StringTokenizer st = new StringTokenizer(move, ",");
								int col = Integer.parseInt(st.nextToken());
								int row = Integer.parseInt(st.nextToken());
								// Only the upper bound is checked here; a negative index throws at
								// the array access and reaches the same catch.
								if ((col >= BoardSize) || (row >= BoardSize)) {
									System.out.println(curplayer.Side);
									System.out.println(move);
									throw (new SocketTimeoutException());
								}
								if (bds.Board[col][row] != BoardDataStructure.Empty) {
									System.out.println("Big Problem");
									// if an invalid move
									throw (new SocketTimeoutException());
								} else {
									bds.Board[col][row] = curplayer.Side;
									Winner = bds.CheckWinner();
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Each parse, range or occupancy failure is rethrown as a timeout,
								// so the handler below treats it as a forfeit.
								throw (new SocketTimeoutException());
							}
						} catch (IOException e) {
							System.out.println("Player Timeout");
							// the opponent wins
							if (curplayer.Side == BoardDataStructure.RedMove) {
								Winner = BoardDataStructure.BlueMove;
							} else {
								Winner = BoardDataStructure.RedMove;
							}
						}
						if (Winner != BoardDataStructure.Empty)
							GameOver = true;
						else if (curplayer == p1)
							curplayer = p2;
						else
							curplayer = p1;
					}
					p1.NotifyEnding();
					p2.NotifyEnding();

				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("Game Ended");
				if (p1.Side == BoardDataStructure.RedMove) {
					System.out.print(p1.Name + " (Red) vs " + p2.Name + " (Blue): Winner : ");
				} else {
					System.out.print(p2.Name + " (Red) vs " + p1.Name + " (Blue): Winner : ");
				}
				if (Winner == BoardDataStructure.RedMove)
					System.out.println(Winner + " Red");
				else
					System.out.println(Winner + " Blue");
				// Any winner value other than p1's side, including Empty, credits p2.
				if (this.Winner == p1.Side) {
					this.Score.replace(p1.Name, this.Score.get(p1.Name) + 1);
				} else {
					this.Score.replace(p2.Name, this.Score.get(p2.Name) + 1);
				}
				bds.DisplayBoard();
				lastOutput = p1.Name + ": " + this.Score.get(p1.Name) + " vs " + p2.Name + ": "
						+ this.Score.get(p2.Name);
				System.out.println(lastOutput);
				player1.close();
				player2.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Appends only the standings after the last round.
			PrintWriter pw = new PrintWriter(new FileOutputStream("GameResults.txt", true));
			pw.println(lastOutput);
			pw.flush();
			pw.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}

	}
}
