package beldetia.formats.documents.jchemoffice;

/**
 * Base of the operations that work on many items and collect their errors.
 */
abstract class BatchOperationBase {

    private BatchProcessingException _exceptions;

    /**
     * Created on the first call and reused afterwards, so its message comes from
     * getBatchExceptionMessage at that first call. Callers clear it before each batch.
     */
    public BatchProcessingException getExceptions() {
        if (_exceptions == null) {
            _exceptions = new BatchProcessingException(getBatchExceptionMessage());
        }
        return _exceptions;
    }

    protected abstract String getBatchExceptionMessage();
}
