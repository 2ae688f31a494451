// A stand-in for a contestant's player program: it answers every board with its first empty cell.
// Run as: java stubs/Player.java NAME [GAMES]  (GAMES is 1 when left out, 8 for a tournament)

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;

public class Player {

	public static void main(String[] args) throws Exception {
		int games = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		for (int game = 0; game < games; game++) {
			try (Socket socket = new Socket("localhost", 2001)) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
				out.println(args[0]);
				// Handshake: size,side,time
				String[] handshake = in.readLine().split(",");
				int size = Integer.parseInt(handshake[0]);
				String line;
				// A board has commas; the winner's side has none.
				while ((line = in.readLine()).contains(",")) {
					int i = Arrays.asList(line.split(",")).indexOf("0");
					out.println(i % size + "," + i / size);
				}
				System.out.println(args[0] + " side " + handshake[1] + ": winner " + line);
				System.out.println(in.readLine());
			}
		}
	}
}
