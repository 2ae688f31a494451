/*
 * Drives whole referee matches end to end. Start runs the GameReferee constructor on its own
 * thread and answers its dialogs by finding option panes among the open windows, while Client
 * objects join over localhost port 2001 as players. Play alternates two clients over the board and
 * winner protocol. Each test then checks the lines the clients received and the last line in
 * GameResults.txt, and closes the referee's server socket after get() returns, which frees port
 * 2001 for the next test's referee.
 */
package referee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Whole matches through new GameReferee(), as Referee.main starts it, on a real display.
 */
@Timeout(60)
class GameRefereeTest {

	// Starts the referee and answers its three dialogs as a user would.
	static FutureTask<GameReferee> Start(String... answers) throws Exception {
		// FutureTask lets the test call get() later for the referee, and get() rethrows anything
		// the constructor threw.
		FutureTask<GameReferee> referee = new FutureTask<>(GameReferee::new);
		new Thread(referee).start();
		for (String answer : answers) {
			JOptionPane pane = null;
			// Polls every 50 ms until a showing window holds an option pane, because the referee's
			// thread opens each dialog at its own pace.
			while (pane == null) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					for (Component c : All(w))
						if (w.isShowing() && c instanceof JOptionPane)
							pane = (JOptionPane) c;
			}
			List<Component> parts = All(pane);
			// Components are changed on the event dispatch thread. The answer fills any text
			// field, and a button is clicked when its label is the answer, such as "Single", or
			// the look and feel's OK label.
			SwingUtilities.invokeAndWait(() -> {
				for (Component c : parts)
					if (c instanceof JTextField)
						((JTextField) c).setText(answer);
				for (Component c : parts)
					if (c instanceof AbstractButton && (((AbstractButton) c).getText().equals(answer)
							|| ((AbstractButton) c).getText().equals(UIManager.getString("OptionPane.okButtonText"))))
						((AbstractButton) c).doClick();
			});
		}
		return referee;
	}

	static List<Component> All(Component c) {
		// The list includes c itself, so a pane passed in is in its own list.
		List<Component> all = new ArrayList<>(List.of(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				all.addAll(All(child));
		return all;
	}

	static Socket Connect() throws Exception {
		// ConnectException means the referee is not listening yet, so this retries every 50 ms.
		while (true)
			try {
				return new Socket("localhost", 2001);
			} catch (ConnectException e) {
				Thread.sleep(50);
			}
	}

	// A player that has sent its name and read the handshake size,side,time.
	static class Client {
		Socket socket;
		BufferedReader in;
		PrintWriter out;
		String[] handshake;
		Iterator<String> moves;

		Client(String name, String... moves) throws Exception {
			socket = Connect();
			// With a 10 s read timeout, a stalled referee raises an exception instead of hanging
			// until the 60 s limit.
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new PrintWriter(socket.getOutputStream(), true);
			out.println(name);
			handshake = in.readLine().split(",");
			this.moves = Arrays.asList(moves).iterator();
		}
	}

	// Plays one game, red first, each client answering with its next move or else its first empty
	// cell; returns the winner line and final board line that each client got.
	static List<String> Play(Client a, Client b) throws Exception {
		// Side "1" is red, which moves first.
		Client mover = a.handshake[1].equals("1") ? a : b;
		String line;
		// Board lines contain commas, while the winner line is one number without any.
		while ((line = mover.in.readLine()).contains(",")) {
			int i = Arrays.asList(line.split(",")).indexOf("0");
			int size = Integer.parseInt(mover.handshake[0]);
			// Index i of the first "0" maps back to col i%size and row i/size: on a size 3 board
			// "1,2,0,..." gives i=2 and the move "2,0".
			mover.out.println(mover.moves.hasNext() ? mover.moves.next() : i % size + "," + i / size);
			mover = mover == a ? b : a;
		}
		Client other = mover == a ? b : a;
		// The mover has already read the winner line and now reads the final board, while the
		// other client reads both lines.
		return List.of(line, mover.in.readLine(), other.in.readLine(), other.in.readLine());
	}

	static String LastResult() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("GameResults.txt"));
		return lines.get(lines.size() - 1);
	}

	@Test
	void singleGameRedJoinsTopToBottom() throws Exception {
		FutureTask<GameReferee> referee = Start("Single", "20", "3");
		List<String> ending = Play(new Client("Ann", "0,0", "0,1", "0,2"), new Client("Bob", "1,0", "1,1"));
		referee.get().serverSocket.close();
		// Red holds (0,0), (0,1) and (0,2), and blue holds (1,0) and (1,1), each at index
		// row*3+col.
		String board = "1,2,0,1,2,0,1,0,0";
		assertEquals(List.of("1", board, "1", board), ending);
		assertEquals("Ann: 1 vs Bob: 0", LastResult());
	}

	@Test
	void occupiedCellLosesForTheMover() throws Exception {
		FutureTask<GameReferee> referee = Start("Single", "20", "3");
		// Ann's second move 1,1 lands on Bob's stone, so Ann, the mover, loses and 2 is sent as
		// winner.
		List<String> ending = Play(new Client("Ann", "0,0", "1,1"), new Client("Bob", "1,1"));
		referee.get().serverSocket.close();
		String board = "1,0,0,0,2,0,0,0,0";
		assertEquals(List.of("2", board, "2", board), ending);
		assertEquals("Ann: 0 vs Bob: 1", LastResult());
	}

	@Test
	void resetConnectionLosesForTheMover() throws Exception {
		FutureTask<GameReferee> referee = Start("Single", "20", "3");
		Client ann = new Client("Ann"), bob = new Client("Bob");
		ann.in.readLine();
		ann.out.println("0,0");
		bob.in.readLine();
		// A linger time of 0 makes close send a reset instead of a normal end of stream.
		bob.socket.setSoLinger(true, 0);
		bob.socket.close();
		assertEquals("1", ann.in.readLine());
		referee.get().serverSocket.close();
		assertEquals("Ann: 1 vs Bob: 0", LastResult());
	}

	@Test
	void closingBeforeTheNameEndsOnlyTheRound() throws Exception {
		FutureTask<GameReferee> referee = Start("Single", "20", "3");
		Connect().close();
		// get() rethrows a crash of the referee
		referee.get().serverSocket.close();
	}

	@Test
	void tournamentSwapsSidesGrowsTheBoardAndCarriesScores() throws Exception {
		FutureTask<GameReferee> referee = Start("Tournament", "20", "2");
		List<String> sides = new ArrayList<>();
		for (int game = 0; game < 8; game++) {
			Client ann = new Client("Ann");
			sides.add(ann.handshake[0] + "," + ann.handshake[1]);
			Play(ann, new Client("Bob"));
		}
		referee.get().serverSocket.close();
		assertEquals(List.of("2,1", "2,2", "3,1", "3,2", "4,1", "4,2", "5,1", "5,2"), sides);
		String last = LastResult();
		// Splitting "Ann: 3 vs Bob: 5" on non-digits gives "", "3" and "5", so the scores are at
		// indexes 1 and 2.
		String[] scores = last.split("\\D+");
		assertTrue(last.matches("Ann: \\d+ vs Bob: \\d+"));
		assertEquals(8, Integer.parseInt(scores[1]) + Integer.parseInt(scores[2]));
	}
}
