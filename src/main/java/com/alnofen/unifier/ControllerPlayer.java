package com.alnofen.unifier;

/** One player's controller, as the controller service numbers it. */
public class ControllerPlayer {
	private final int playerNumber;

	ControllerPlayer(int playerNumber) {
		this.playerNumber = playerNumber;
	}

	public int getPlayerNumber() {
		return playerNumber;
	}
}
