package net.norroria.android;

import static org.junit.Assert.assertTrue;

import net.norroria.android.ui.MainActivity;

import org.junit.Test;

public class SignInTest extends AppTest {

	@Test
	public void seedParentSignsInAndLandsOnMainActivity() throws Exception {
		assertTrue(signIn("parent", "parent1") instanceof MainActivity);
	}
}
