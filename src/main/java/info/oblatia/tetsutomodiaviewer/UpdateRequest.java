/*
 * Describes one UpdateFilterTask job. The constructor chosen sets type 2 for a sort, or type 1
 * with update flags, and succeeded reports the outcome.
 */
package info.oblatia.tetsutomodiaviewer;

class UpdateRequest {
    final TimetableFragment owner;
    int type;
    boolean succeeded;
    int flags;

    public UpdateRequest(TimetableFragment host) {
        this.owner = host;
        this.type = 2;
        this.succeeded = false;
    }

    public UpdateRequest(TimetableFragment host, int updateFlag) {
        this.owner = host;
        this.type = 1;
        this.flags = updateFlag;
        this.succeeded = false;
    }

    public UpdateRequest copy() {
        // Built through the sort constructor, then every field but owner is overwritten; owner is
        // shared with the copy.
        UpdateRequest request = new UpdateRequest(owner);
        request.type = this.type;
        request.flags = this.flags;
        request.succeeded = this.succeeded;
        return request;
    }

    public Object clone() {
        return copy();
    }
}
