package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * Edits a sort condition for the target TimetableFragment. condition changes as the user acts,
 * while original stays fixed as the baseline for the buttons.
 */
public class SortDialog extends DialogFragment implements
RadioGroup.OnCheckedChangeListener, DrumSelectorCallback {

	/** 編集中のソート条件構成オブジェクト
	 */
	SortCondition condition;

	/** オリジナルのソート条件構成オブジェクト
	 *
	 * 生成時に与えられたオリジナルのコピーです。
	 */
	SortCondition original;

	boolean dismissPending;

	AlertDialog dialog;
	View view;


	private static final String ARG_SORTCOND = "SortCondition";
	private static final String ARG_SORTCOND_ORIG = "SortConditionOriginal";


	/**
	 * original is a copy, so edits to condition leave it unchanged. The dialog cannot be
	 * cancelled, so only its buttons close it.
	 */
	public static SortDialog newInstance(Fragment target, SortCondition sortCondition) {
		SortDialog fragment = new SortDialog();

		Bundle args = new Bundle();
		args.putParcelable (ARG_SORTCOND, sortCondition);
		args.putParcelable (ARG_SORTCOND_ORIG, sortCondition.copy());
		fragment.setArguments(args);

		fragment.setCancelable(false);

		fragment.setTargetFragment(target, 0);

		return fragment;

	}

	/**
	 * ソート条件指定ラジオボタンの選択状態を更新します。
	 */
	private void checkSortRadio() {
		final RadioGroup sortCondition = (RadioGroup) view.findViewById(R.id.sort_condition);
		// ソート条件によってラジオボタンをチェック状態にする
		// 0: なし 1: 列車番号 2: 種別 3: 列車名 4: 駅時刻
		switch (condition.getSortKey()) {
		case 0:
			sortCondition.check(R.id.sort_none);
			break;
		case 1:
			sortCondition.check(R.id.sort_trainnum);
			break;
		case 2:
			sortCondition.check(R.id.sort_trainclass);
			break;
		case 3:
			sortCondition.check(R.id.sort_trainname);
			break;
		case 4:
			// Key 4 checks the station radio through updateDirectionRadio, so arrival and
			// departure are set as well.
			updateDirectionRadio();
			break;
		default:
			// Unknown keys leave the radios and the buttons as they are.
			return;
		}
		updateButtons();
	}


	/**
	 * 通過駅条件指定ラジオボタンの選択状態を更新します。
	 */
	private void updateDirectionRadio() {
		// Checks the station radio and enables only the arrival or departure choices that the stop
		// at stationIndex has.
		final RadioGroup conditionGroup = (RadioGroup) view.findViewById(R.id.sort_condition);
		if(conditionGroup.getCheckedRadioButtonId() != R.id.sort_station) {
			conditionGroup.check(R.id.sort_station);
		}

		// 発着ラジオボタンの状態を再設定
		final RadioGroup directionGroup = (RadioGroup) view.findViewById(R.id.sort_direction);
		// stationIndex indexes dia.stops, so it must be a valid stop index.
		final int stationIndex = condition.getStationIndex();
		final StationTimeTable dia = ((TimetableFragment)getTargetFragment()).getDiaData();
		final RadioButton arrival  = (RadioButton) view.findViewById(R.id.sort_arrival);
		final RadioButton departure  = (RadioButton) view.findViewById(R.id.sort_departure);

		if ( ((TrainTimeData)dia.stops.get(stationIndex)).showsBothTimes() == true) {
			// 発着の両方の時刻が存在
			arrival.setEnabled(true);
			arrival.setTextColor(Color.BLACK);
			departure.setEnabled(true);
			departure.setTextColor(Color.BLACK);
		} else if (((TrainTimeData)dia.stops.get(stationIndex)).showsOutboundArrival() == true) {
			// 到着時刻のみ存在
			arrival.setEnabled(true);
			arrival.setTextColor(Color.BLACK);
			departure.setEnabled(false);
			departure.setTextColor(Color.LTGRAY);
			if (directionGroup.getCheckedRadioButtonId() != R.id.sort_arrival) {
				directionGroup.check(R.id.sort_arrival);
			}
		} else {
			// 出発時刻のみ存在
			arrival.setEnabled(false);
			arrival.setTextColor(Color.LTGRAY);
			departure.setEnabled(true);
			departure.setTextColor(Color.BLACK);
			if (directionGroup.getCheckedRadioButtonId() != R.id.sort_departure) {
				directionGroup.check(R.id.sort_departure);
			}
		}
		// The final choice follows the condition: by arrival or by departure.
		if (condition.isByArrival()) {
			if (directionGroup.getCheckedRadioButtonId() != R.id.sort_arrival) {
				directionGroup.check(R.id.sort_arrival);
			}
		} else {
			if (directionGroup.getCheckedRadioButtonId() != R.id.sort_departure) {
				directionGroup.check(R.id.sort_departure);
			}
		}
	}

	/**
	 * AlertDialogのボタン制御
	 */
	private void updateButtons() {
		// If nothing changed from an ascending original, OK is off. If the original was
		// descending, OK stays on and reverse is off instead.
		boolean isOKenabled = true;
		boolean isReverse = true;

		if (condition.getSortKey() == 4) {
			if (original.getSortKey() == 4) {
				// For key 4, both the stop and the arrival or departure choice must match to count
				// as unchanged.
				if ((condition.getStationIndex() == original.getStationIndex() && condition.isByDeparture() == original.isByDeparture())) {
					// ソート条件未変更の場合
					if (original.isDescending()) {
						isReverse = false;
					} else {
						isOKenabled = false;
					}
				}
			}
		} else if (condition.getSortKey() == original.getSortKey()) {
			// ソート条件未変更の場合
			if (original.isDescending()) {
				isReverse = false;
			} else {
				isOKenabled = false;
			}
		}

		// With no sort there is nothing to reverse.
		if (condition.getSortKey() == 0) {
			isReverse = false;
			}
		// getButton only returns buttons once the dialog is shown, so this must run after
		// dialog.show().
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isOKenabled);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(isReverse);
	}

	@Override
	public void onValueChanged(int pos) {
		// Called by the drum. Changing the stop rechecks which of arrival and departure exist.
		if (condition.getStationIndex() != pos) {
			condition.setStationIndex(pos);
			updateDirectionRadio();
		}
	}

	@Override
	public void onValueScrolled(int pos) {
		// updateDirectionRadio checks the station radio, which sets key 4 through
		// onCheckedChanged.
		if (condition.getSortKey() != 4) {
			updateDirectionRadio();
		}
	}

	@Override
	public void dismiss() {
		// A dismissal outside the resumed state is deferred to onResume.
		if (isResumed()) {
			super.dismiss();
		} else {
			dismissPending  = true;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		final RadioGroup conditionGroup = (RadioGroup) view.findViewById(R.id.sort_condition);
		switch (group.getId()) {
		case R.id.sort_condition:
			switch (checkedId) {
			case R.id.sort_none:
				condition.setSortKey(0);
				break;
			case R.id.sort_trainnum:
				condition.setSortKey(1);
				break;
			case R.id.sort_trainclass:
				condition.setSortKey(2);
				break;
			case R.id.sort_trainname:
				condition.setSortKey(3);
				break;
			case R.id.sort_station:
				condition.setSortKey(4);
				// Sorting by station also fills in arrival or departure from the chosen stop.
				updateDirectionRadio();
				break;
			default:
				return;
			}
			break;
		case R.id.sort_direction:
			switch (checkedId) {
			case R.id.sort_arrival:
				// Picking arrival or departure switches to sorting by station. Arrival and departure
				// set the condition to sort by that time.
				condition.setSortKey(4);
				condition.sortByArrival();
				if (conditionGroup.getCheckedRadioButtonId() != R.id.sort_condition) {
					conditionGroup.check(R.id.sort_station);
				}
				break;
			case R.id.sort_departure:
				condition.setSortKey(4);
				condition.sortByDeparture();
				if (conditionGroup.getCheckedRadioButtonId() != R.id.sort_condition) {
					conditionGroup.check(R.id.sort_station);
				}
				break;
			default:
				return;
			}
			break;
		default:
			break;
		}

		updateButtons();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = null;

		// The saved state holds edited and original conditions, so unsaved edits survive
		// recreation.
		args = savedInstanceState;	// 再作成された場合以外は新規に内容を作成
		if (args == null) args = getArguments();
		condition = args.getParcelable(ARG_SORTCOND);
		original = args.getParcelable(ARG_SORTCOND_ORIG);

		final StationTimeTable dia = ((TimetableFragment)getTargetFragment()).getDiaData();

		final LayoutInflater inflater = getActivity().getLayoutInflater();
		view = inflater.inflate(R.layout.sort_dialog, null);

		// ラジオボタン選択
		final RadioGroup conditionGroup = (RadioGroup) view.findViewById(R.id.sort_condition);
		conditionGroup.setOnCheckedChangeListener(this);

		// 発着選択
		final RadioGroup directionGroup = (RadioGroup) view.findViewById(R.id.sort_direction);
		directionGroup.setOnCheckedChangeListener(this);

		// 駅ピッカー
		final ArrayList list = new ArrayList();
		for (int i = 0; i < dia.stops.size(); i++) {
			list.add(new String(((TrainTimeData)dia.stops.get(i)).stationName));
		}
		final DrumSelectorView stationDrum = (DrumSelectorView)view.findViewById(R.id.sort_stations_scroll);
		stationDrum.setItemList(list, condition.getStationIndex());
		stationDrum.setOnPositionChangedListener(this);

		dialog = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.filter_title))
				.setPositiveButton(getString(android.R.string.ok), new ConfirmOptionClickListener(this))
				.setNegativeButton(android.R.string.cancel,new CancelOptionClickListener(this))
				.setNeutralButton(R.string.sort_reverse, new ReverseOptionClickListener(this))
				.setView(view)
				.create();
		// The dialog is shown before checkSortRadio because updateButtons needs its buttons.
		dialog.show();

		checkSortRadio();
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		Fragment f;
		if (dismissPending) {
			// This tag must match the one forced in show().
			f = getActivity().getSupportFragmentManager().findFragmentByTag("SortDialog");
			if (f instanceof DialogFragment) {
				((DialogFragment)f).dismiss();
				getFragmentManager().beginTransaction().remove(f).commit();
				dismissPending = false;
			}
		}
		super.onResume();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(ARG_SORTCOND, condition);
		outState.putParcelable(ARG_SORTCOND_ORIG, original);
	}


	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// The caller's tag is ignored so that onResume can find the dialog by "SortDialog".
		return super.show(transaction, "SortDialog");
	}


	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, "SortDialog");
	}


 }
