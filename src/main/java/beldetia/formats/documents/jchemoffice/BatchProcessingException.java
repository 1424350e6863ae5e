package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors of a batch operation, so that one failing item does not stop the others.
 * It is thrown once the batch is done, when any error was collected.
 */
@PublicApi
public class BatchProcessingException extends IOException {

    private final List<Throwable> _causes = new ArrayList<>();

    public BatchProcessingException(String message) {
        super(message);
    }

    public void addCause(Throwable cause) {
        _causes.add(cause);
    }

    public List<Throwable> getCauses() {
        // Returns a copy, so callers cannot change the collected causes.
        return new ArrayList<>(_causes);
    }

    /**
     * One instance serves repeated batches. Without this call, causes from an earlier batch would
     * be thrown again.
     */
    public void clear() {
        _causes.clear();
    }

    /**
     * Throws this exception when at least one cause was collected.
     */
    public void throwThemWhenNeed() throws BatchProcessingException {
        if (!_causes.isEmpty()) {
            // Throws this same instance. Its stack trace is the one captured when it was
            // constructed, not at this throw.
            throw this;
        }
    }

    @Override
    public String getMessage() {
        // Each cause goes on its own line via toString, e.g. "Batch failed" followed by
        // "java.io.IOException: bad file".
        StringBuilder message = new StringBuilder(super.getMessage());
        for (Throwable cause : _causes) {
            message.append(System.lineSeparator()).append(cause);
        }
        return message.toString();
    }
}
