package info.oblatia.tetsutomodiaviewer;

/**
 * One search list entry. getName and format need train, so they must not be called after clear().
 */
class SearchItem {
	Timetable train;

	final SearchDialog dialog;

	/*
	 * コンストラクタ
	 */
	public SearchItem(SearchDialog dialog, Timetable train) {
		this.dialog = dialog;
		this.train = train;
	}

	public Timetable getTrain() {
		return train;
	}


	/**
	 * Joins code, line name, name, note and via. note follows name with no space between them.
	 */
	public String format(StationTimeTable route) {
		return train.code
				+ " " + route.getLineName(train.typeIndex)
				+ " " + train.name
				+ train.note
				+ " " + train.via;
	}



	public String getName() {
		return train.code;
	}

	public void clear() {
		train = null;
	}

}
