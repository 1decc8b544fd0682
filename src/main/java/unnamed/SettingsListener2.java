package unnamed;

// Принимает события панели настроек
public interface SettingsListener2{
  // Выбран другой канал
  void onChannelChanged(int channelId);
  
  // Изменён тип проведения; передаётся и текущий канал
  void onConductionChanged(int conduction, int channelId);
  
  // Изменён тип сигнала
  void onSignalTypeChanged(int signalType);
  
  // Изменён тип шума
  void onNoiseTypeChanged(int noiseType);
  
  // Переключён показ уровней слуха
  void onHearingLevelsToggled(boolean enabled);
  
  // Переключён показ речевых звуков
  void onSpeechSoundsToggled(boolean enabled);
  
  // Переключена подсветка выбранного
  void onHighlightToggled(boolean enabled);
  
  // Запрошена настройка ВРОА; передаются экранные координаты кнопки
  void onVroaSetupRequested(int x, int y);
  
  // Изменено значение ползунка ВРОА
  void onLevelChanged(int level);
  
  // Нажата кнопка канала ВРОА; selected — канал выбран, а не снят
  void onVroaChannelSelected(int channelIndex, boolean selected);
}
