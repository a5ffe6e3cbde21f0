/*
 * Drives the character profile and help commands through the test host and checks their chat
 * replies. Each test starts a fresh host and joins Alice. Profile values are read back only
 * through the staff inspect command, which needs operator rights, so the inspect helper grants
 * them first. One test restarts the host to show the profile is saved, one probes the blank, range
 * and length rules, and one compares the help text before and after Alice becomes an operator.
 */
package com.ralnovex.core.profile;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovex.core.TestHost;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The RP profile a player writes for their character, and the help that points to it. */
class CharacterProfileTest {
    /**
     * Grants operator status on every call, because the admin inspect command is the only reader
     * of the stored profile here, and returns its whole output.
     */
    private static String inspect(Host host) {
        host.run("op Alice");
        return host.run("/westeros admin inspect Alice");
    }

    @Test
    void aProfileIsKeptAcrossARestartUntilCleared() throws Exception {
        Host host = TestHost.start();
        host.run("join Alice");
        assertTrue(host.run("/westeros profile title Ser Duncan").contains("feedback: Character title set to: Ser Duncan"));
        assertTrue(host.run("/westeros profile age 30").contains("feedback: Character age set to 30."));
        // The run of three spaces in the bio comes back as a single space in the inspect line, so
        // stored biographies have their inner whitespace collapsed.
        assertTrue(host.run("/westeros profile bio A hedge   knight of the Reach.")
                .contains("feedback: Character biography updated."));

        // Restart hands back a new host, so Alice has to join again before her commands run.
        host = TestHost.restart(host);
        host.run("join Alice");
        assertTrue(inspect(host).contains("RP Profile: Title: Ser Duncan | Age: 30 | Bio: A hedge knight of the Reach."));
        assertTrue(host.run("/westeros profile clear title").contains("feedback: Character profile title cleared."));
        // Clearing one field leaves age and bio as they were.
        assertTrue(inspect(host).contains("RP Profile: Title: None | Age: 30 | Bio: A hedge knight"));
        assertTrue(host.run("/westeros profile clear").contains("feedback: Character profile cleared."));
        assertTrue(inspect(host).contains("RP Profile: Title: None | Age: Unspecified | Bio: None"));
    }

    @Test
    void blankOrOutOfRangeValuesAreRefusedAndLongOnesCut() {
        Host host = TestHost.start();
        host.run("join Alice");
        // An em space is neither trimmed by the chat line nor kept by the profile.
        assertTrue(host.run("/westeros profile title \u2003")
                .contains("error: Title cannot be blank. Use /westeros profile clear title instead."));
        assertTrue(host.run("/westeros profile bio \u2003")
                .contains("error: Biography cannot be blank. Use /westeros profile clear bio instead."));
        // 121 is refused by the argument's integer range before the command runs, with the
        // parser's own message, so 120 is the highest accepted age.
        assertTrue(host.run("/westeros profile age 121").contains("error: Integer must not be more than 120, found 121"));
        String longTitle = "Lord Commander of the Kingsguard and Hand of the King";
        // The 53-character title is cut to its first 48 characters, ending after "Hand of the",
        // and the reply shows only the kept part.
        assertTrue(host.run("/westeros profile title " + longTitle)
                .contains("Character title set to: Lord Commander of the Kingsguard and Hand of the\n"));
        // The refused age stored nothing, so inspect still shows the age as Unspecified.
        assertTrue(inspect(host).contains("Age: Unspecified"));
    }

    @Test
    void helpListsStaffCommandsOnlyForStaff() {
        Host host = TestHost.start();
        host.run("join Alice");
        String help = host.run("/westeros help");
        assertTrue(help.startsWith("feedback: === Westeros Core Help ==="), help);
        assertTrue(help.contains("feedback: /bounty place <player> <amount> — Place a bounty (minimum 1 Silver Stag)."), help);
        assertFalse(help.contains("Staff:"), help);
        host.run("op Alice");
        assertTrue(host.run("/westeros help")
                .contains("feedback: Staff: /westeros region spawn list | tp <region> | clear <region> — Manage regional spawn points."));
    }
}
