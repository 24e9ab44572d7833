/*
 * Decodes JSON replies with the kotlinx Json.Default instance and checks the domain values the
 * decoded objects expose. The first test reads a FeedbackDto and inspects each FeedbackMessage's
 * Rating. The second maps a ProblemDto through toEntity before checking its criticality, title and
 * buttons.
 */
package com.priravik.remote.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.priravik.remote.dto.feedback.FeedbackDto;
import com.priravik.remote.dto.systemnotification.ProblemDto;

import org.junit.Test;

import domain.ProblemEntity;
import feedback.FeedbackMessage;
import feedback.Rating;
import kotlinx.serialization.json.Json;

/**
 * Replies decoded with kotlinx.serialization and turned into their domain types: the rating of a
 * feedback message and the criticality of a problem, with their fallbacks for unknown text.
 */
public class DtoDomainMappingTest {

    @Test
    public void feedbackMessageRatingIsParsedInAnyCaseAndUnknownOrMissingTextGivesNull() {
        // The three messages cover three cases. Lower-case "good" must map to Rating.Good.
        // "excellent" matches no rating, and the third message has no Rating key at all; both of
        // these are expected to give null.
        FeedbackDto dto = Json.Default.decodeFromString(FeedbackDto.Companion.serializer(),
                "{\"s\":true,\"Messages\":[{\"Id\":1,\"Content\":\"Thanks\",\"Rating\":\"good\"},"
                        + "{\"Id\":2,\"Content\":\"?\",\"Rating\":\"excellent\"},{\"Id\":3,\"Content\":\"-\"}]}");
        java.util.List<FeedbackMessage> messages = dto.getMessages();
        assertEquals(Rating.Good, messages.get(0).getRating());
        assertNull(messages.get(1).getRating());
        assertNull(messages.get(2).getRating());
    }

    @Test
    public void problemCriticalityIsReadByNameAndUnknownTextGivesInfo() {
        ProblemEntity critical = Json.Default.decodeFromString(ProblemDto.Companion.serializer(),
                "{\"Code\":\"gps\",\"Name\":\"No GPS\",\"Criticality\":\"CRITICAL\","
                        + "\"Buttons\":[{\"Title\":\"Settings\",\"Url\":\"app://settings\"}]}").toEntity();
        assertEquals(ProblemEntity.Criticality.Critical.INSTANCE, critical.getCriticality());
        assertEquals("No GPS", critical.getTitle());
        assertEquals("app://settings", critical.getButtons().get(0).getUrl());

        // This reply has no Name or Buttons key and an unrecognised criticality, so the entity
        // must fall back to Info and leave its buttons null.
        ProblemEntity other = Json.Default.decodeFromString(ProblemDto.Companion.serializer(),
                "{\"Code\":\"x\",\"Criticality\":\"whatever\"}").toEntity();
        assertEquals(ProblemEntity.Criticality.Info.INSTANCE, other.getCriticality());
        assertNull(other.getButtons());
    }
}
