package notifications;

import domain.ProblemEntity;

/** How critical the open system notification is that a screen's banner tells of. */
public final class NotificationCriticality {

    private final ProblemEntity.Criticality level;

    public NotificationCriticality(ProblemEntity.Criticality level) {
        this.level = level;
    }

    public ProblemEntity.Criticality getLevel() {
        return level;
    }
}
