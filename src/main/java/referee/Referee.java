/*
 * Second entry point that starts a GameReferee session.
 */
package referee;

public class Referee {

	public Referee() {
	}

	public static void main(String[] args) {
		new GameReferee();
	}

}
