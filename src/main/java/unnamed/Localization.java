/*
 * Maps English interface strings, and some underscore-style identifiers, to Russian text through
 * one static lookup table, and supplies the help screen's content as a JSON string. The table is
 * built on the first translate call, or again whenever setLanguage switches to another code listed
 * in LANGUAGES. initTranslations fills the table only while the current language is the first
 * entry of LANGUAGES; for any other language it leaves the table empty. translate falls back to
 * its own argument on a miss, so an empty table makes every lookup return the key itself. The
 * fields translations and language are shared static state: translate and getHelpItems are
 * synchronized on the class, while setLanguage and initTranslations are not.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Every member is static, so the class holds no per-instance state. Callers work through
 * translate, setLanguage and getHelpItems; the table and the current language are global to the
 * program.
 */
public final class Localization
{
    /**
     * Stays null until the first translate call or an accepted setLanguage call, and translate
     * tests for null to decide whether to build it. Each build assigns a new Hashtable rather than
     * clearing the old one, so a caller never sees the old table refilled in place.
     */
    private static Hashtable translations = null;
    
    /**
     * Codes accepted by setLanguage, compared with equals and so case-sensitive. The first entry
     * is the default language, and it is the only language for which initTranslations loads
     * entries and getHelpItems returns text. Reassigning this public field changes which codes
     * setLanguage accepts, but it does not change the language already chosen.
     */
    public static String[] LANGUAGES = {"RU"};

    /**
     * Read from the first entry once, at class initialisation, so with the shown array it starts
     * as "RU". Its value at build time decides whether the table gets filled, and its value at
     * call time decides whether getHelpItems returns text.
     */
    private static String language = LANGUAGES[0];
    
    /**
     * Switches the current language and rebuilds the table, but only for a code listed in
     * LANGUAGES that differs from the current one. An unknown code, null included, is ignored
     * without error, because language.equals(null) is false and no entry equals null. Example:
     * with LANGUAGES = {"RU"} and the default language, setLanguage("RU") returns at once and
     * setLanguage("EN") finds no match, so neither call changes language or the table.
     */
    public final static void setLanguage(String lang) {
        // Returning early for the current code avoids rebuilding the table. It also means a first
        // call with the default code leaves translations null, so the lazy build in translate
        // still runs later.
        if (language.equals(lang))
            return;
        // A linear search over the accepted codes; the flag records a hit so that the update can
        // run after the loop.
        boolean isLangOK = false;
        for ( int i = 0; i < LANGUAGES.length; i++ ) {
            if (LANGUAGES[i].equals(lang)) {
                isLangOK = true;

                // Any single match is enough to accept the code, so the loop stops at the first
                // one.
                break;
            }
        }

        // set language
        if ( isLangOK ) {
            // A new String holds the code instead of the caller's instance. Every later check
            // compares with equals, so which object holds the text makes no difference.
            language = new String(lang);
            // The table is rebuilt right away, so the next translate call uses the new language
            // instead of entries built for the old one.
            initTranslations();
        }
    }
    
    
    /**
     * Builds a fresh table for the current language. Only the first entry of LANGUAGES gets
     * entries; for any other language the method returns with an empty table, and translate then
     * hands back each key unchanged. Any exception is caught and dropped, leaving whatever entries
     * were put before it. A key put twice keeps its later value, because Hashtable.put replaces an
     * existing mapping.
     */
    private static void initTranslations() {
        try {
            // The new table is assigned before the language check, so even the early return leaves
            // translations non-null. Without this, translate would find null and rebuild the empty
            // table on every call.
            translations = new Hashtable();
            // RUSSIAN TRANSLATION is DEFAULT
            if (!language.equals(LANGUAGES[0]))
                return;
            // Hashtable.get matches keys exactly, with case, spaces and punctuation included. The
            // text on the left must therefore be the very string callers pass to translate.
            translations.put("Can not init session"         , "Невозможно открыть сессию");
            translations.put("Error"                        , "Ошибка");
            translations.put("Vklient"                      , "Вклиент");
            translations.put("version"                      , "версия");
            translations.put("Menu"                         , "Меню");
            translations.put("All rights reserved"          , "Все права защищены.");
            translations.put("Homepage"                     , "Домашняя страница");
            // Key and value are the same text here, so translate returns it unchanged whether this
            // entry is present or not.
            translations.put("e-mail"                       , "e-mail");
            translations.put("Password"                     , "Пароль");
            // This key and "Photos Of Me" further down are distinct entries. get compares whole
            // strings, never prefixes, so a shorter key is never used for a longer one.
            translations.put("Photos Of"                    , "Фотографии с");
            translations.put("Search Audio"                 , "Поиск аудиозаписей");
            translations.put("All Audio Files"              , "Все аудиозаписи");
            translations.put("My Audio Files"               , "Мои аудиозаписи");
            translations.put("Audio Albums"                 , "Аудио альбомы");
            // Singular and plural are separate keys ("Audio", "Audios"), so the caller picks the
            // form and translate only maps the text it is given.
            translations.put("Audio"                        , "Аудиозапись");
            translations.put("Audios"                       , "Аудиозаписи");

            // Short command labels, each its own key. "Delete" and, later, "Delete Note" or
            // "Delete Audio" are looked up independently, so changing one leaves the others as
            // they are.
            translations.put("Back"                         , "Назад");
            translations.put("Next page"                    , "Следующая страница");
            translations.put("Prev page"                    , "Предыдущая страница");
            translations.put("Add"                          , "Добавить");
            translations.put("Delete"                       , "Удалить");
            translations.put("Undo"                         , "Восстановить");
            translations.put("Search"                       , "Поиск");

            translations.put("Audio file has been added"    , "Аудиозапись добавлена");
            translations.put("Options"                      , "Опции");
            translations.put("Audio file deleted"           , "Аудиозапись удалена");
            translations.put("Please enter your search"     , "Введите критерии поиска");

            // The following key prompts, from Up to Hash, are nine separate keys. A caller that
            // builds a prompt from a key name at run time gets a hit only if the built string
            // matches one of them exactly.
            translations.put("Press any key to start"       , "Нажмите любую клавишу, чтоб начать");

            translations.put("Press Up key"                 , "Нажмите клавишу 'Вверх'");
            translations.put("Press Down key"               , "Нажмите клавишу 'Вниз'");
            translations.put("Press Left key"               , "Нажмите клавишу 'Влево'");
            translations.put("Press Right key"              , "Нажмите клавишу 'Вправо'");
            translations.put("Press Ok key"                 , "Нажмите клавишу 'Ок'");
            translations.put("Press Left Softkey"           , "Нажмите 'Левую софт клавишу'");
            translations.put("Press Right Softkey"          , "Нажмите 'Правую софт клавишу'");
            
            translations.put("Press Star key"               , "Нажмите клавишу '*'");
            translations.put("Press Hash key"               , "Нажмите клавишу '#'");
            
            translations.put("Completed"                    , "Завершено");
            translations.put("Save"                         , "Сохранить");
            translations.put("Edit Keys"                    , "Настройка клавиш");
            // A long sentence key must match to the last character. Editing the English wording
            // here without editing the caller's string turns the lookup into a miss, and the
            // English text is then shown.
            translations.put("Use 2,4,6,8 keys or cursor to edit creen size" , 
                    "Используйте клавиши 2,4,6,8, или курсор чтоб редактировать размер экрана");
            
            translations.put("Screen Size"                  , "Размер экрана");
            translations.put("Help"                         , "Помощь");
            
            translations.put("Settings"                     , "Настройки");
            translations.put("About"                        , "О программе");
            translations.put("Next"                         , "Далее");
            // Key and value both contain the CANVAS_PAGE token, so the text returned by translate
            // still holds that token whether the lookup hits or misses.
            translations.put("To use the Vkontakte mobile application you must install Vklient on you page. Open CANVAS_PAGE in web browser and accept permissions request. If you done it before press Next."
                                                            , "Для работы приложения вы должны установить Вклиент на свою страницу. Откройте в браузере CANVAS_PAGE и подтвердите запрос доступа. Если вы уже это сделали нажмите 'Далее'.");
            translations.put("VK Login"                     , "В Контакте | Авторизация");
            translations.put("Close"                        , "Закрыть");
            // A question keeps its question mark as part of the key, so a caller that drops it
            // gets a miss.
            translations.put("Are you sure you want to close application?"                        , "Вы действительно хотите закрыть приложение?");
            translations.put("Logout"                       , "Выход");
            translations.put("Change account"               , "Сменить аккаунт");
            translations.put("Close App"                    , "Закрыть приложение");
            
            translations.put("Wall"                         , "Стена");

            // Section titles. Several appear again later with qualifiers such as "My Notes" or
            // "Friends Posts", and each qualified form needs its own entry.
            translations.put("Friends"                      , "Друзья");
            translations.put("Photos"                       , "Фотографии");
            translations.put("Messages"                     , "Сообщения");
            translations.put("Notes"                        , "Заметки");
            translations.put("Profile"                      , "Профиль");
            translations.put("Status"                       , "Статус");
            
            translations.put("Coming soon"                  , "Скоро будет");
            translations.put("Update status?"               , "Обновить статус?");
            
            translations.put("Main Menu"                    , "Главное меню");
            
            
            translations.put("Reply"                        , "Ответить");
            translations.put("Message History"              , "История сообщений");
            translations.put("Message"                      , "Сообщение");
            translations.put("Your message has been sent"   , "Ваше сообщение отправлено");
            translations.put("Inbox"                        , "Полученные");
            translations.put("Outbox"                       , "Отправленные");
            translations.put("Unread"                       , "Непрочитанные");
            translations.put("New Message"                  , "Новое сообщение");
            translations.put("Search Messages"              , "Поиск сообщений");
            
            translations.put("Send Another"                 , "Отправить ещё одно");
            translations.put("Cancel"                       , "Отмена");
            // Case matters here. "Message Deleted" and the later "Message deleted" are two keys
            // with the same value, and each caller gets a hit only for its own capitalisation.
            translations.put("Message Deleted"              , "Сообщение удалено");
            translations.put("Add Comment"                  , "Добавить комментарий");
            translations.put("Comment deleted"              , "Комментарий удален");
            translations.put("Your comment has been added"  , "Ваш комментарий добавлен");
            
            
            translations.put("My Notes"                     , "Мои заметки");
            // This key and the later "Friends Notes", which has no apostrophe, map to the same
            // Russian text. They stay separate entries because the key strings differ.
            translations.put("My Friends' Notes"            , "Заметки друзей");
            translations.put("Write a Note"                 , "Написать заметку");
            translations.put("Your note has been published" , "Ваша заметка опубликована");
            
            translations.put("New Note"                     , "Новая заметка");
            translations.put("Edit Note"                    , "Редактировать заметку");
            translations.put("Note Comments"                , "Комментарии к заметке");
            
            
            translations.put("Friends Notes"                , "Заметки друзей");
            translations.put("User Notes"                   , "Заметки пользователя");
            
            translations.put("Note deleted"                 , "Заметка удалена");
            translations.put("Are you sure you want to delete this note?"                 , "Вы действительно хотите удалить эту заметку?");
            
            // Lowercase keys such as this one are matched as written, so "Number of photos" would
            // be a miss.
            translations.put("number of photos"             , "к-во фотографий");
            translations.put("Albums"                       , "Альбомы");
            
            translations.put("My Albums"                    , "Мои альбомы");
            translations.put("Photo Comments"               , "Комментарии к фотографии");
            translations.put("Photos Of Me"                 , "Фотографии со мной");
            
            translations.put("View All Photos"              , "Обзор фотографий");
            
            translations.put("To"                           , "Кому");
            translations.put("Subject"                      , "Тема");
            translations.put("Send"                         , "Отправить");
            translations.put("Title"                        , "Заголовок");
            translations.put("Text"                         , "Текст");
            translations.put("Who can read this note?"      , "Кто может читать эту заметку?");
            // The four audience labels are single shared entries: any screen that passes the same
            // text gets the same translation.
            translations.put("All users"                    , "Все пользователи");
            translations.put("Only my friends"              , "Только друзья");
            translations.put("My friends and friends of friends"                , "Друзья и друзья друзей");
            translations.put("Only me"                      , "Только я");
            translations.put("Who can leave comments on this note?"                , "Кто может комментировать эту заметку?");
            
            translations.put("Publish"                      , "Опубликовать");
            translations.put("Your Comment"                 , "Ваш комментарий");
            translations.put("New Comment"                  , "Новый комментарий");
            
            translations.put("New Post"                     , "Новая запись");
            
            // Validation prompts, one for each required field. Each is a full-sentence key, so the
            // caller passes the whole sentence rather than a field name.
            translations.put("Please select user"           , "Пожалуйста выберите пользователя");
            translations.put("Please enter message text"    , "Пожалуйста введите текст сообщения");
            translations.put("Please enter note text"       , "Пожалуйста введите текст заметки");
            translations.put("Please enter note title"      , "Пожалуйста введите заголовок заметки");
            translations.put("Please enter comment text"    , "Пожалуйста введите текст комментария");
            
            // Settings labels. The help text in getHelpItems repeats several of these translated
            // labels word for word, so changing a value here does not change the help text, and
            // the two can drift apart.
            translations.put("Network"                      , "Сеть");
            translations.put("Load profiles pictures"       , "Загружать аватарки");
            translations.put("Keep alive"                   , "Поддерживать подключение");
            translations.put("Keep alive delay"             , "Таймаут пинга");
            translations.put("in seconds"                   , "в секундах");
            translations.put("Login"                        , "Войти");
            translations.put("Remember me"                  , "Запомнить меня");
            translations.put("User Interface"               , "Интерфейс пользователя"); 
            translations.put("Show animation"               , "Показывать анимацию");  
            translations.put("Font"                         , "Шрифт");
            
            // The font names are four fixed keys; a caller that names a font any other way gets
            // its own text back.
            translations.put("System font small"            , "Системный малый");
            translations.put("System font medium"           , "Системный средний");
            translations.put("Bitmap font small"            , "Битмап малый");    
            translations.put("Bitmap font medium"           , "Битмап средний");
            
            translations.put("Key Mapping"                  , "Кей мэппинг");
            translations.put("Set Up"                       , "Настроить");
            
            translations.put("Enter captcha code"           , "Введите код на картинке");
            translations.put("Captcha code"                 , "Код на картинке");
            
            translations.put("Friend Lists"                 , "Списки друзей");
            translations.put("Send Message"                 , "Отправить сообщение");
            
            translations.put("Information"                  , "Информация");
            // Lowercase profile field labels and values. "female" and "male" are separate from the
            // suffixed relationship keys further down.
            translations.put("sex"                          , "пол");
            translations.put("female"                       , "женский");
            translations.put("male"                         , "мужской");
            translations.put("Birthday"                     , "День рождения");
            translations.put("Hometown"                     , "Родной город");
            translations.put("College/University"           , "Вуз");
            translations.put("Department"                   , "Факультет");
            
            translations.put("All Friends"                  , "Все друзья");
            // "Friends Online" and "Online Friends" are both keys with the same value, so either
            // word order translates.
            translations.put("Friends Online"               , "Друзья в сети");
            translations.put("Mutual Friends"               , "Общие друзья");
            translations.put("Online Friends"               , "Друзья в сети");
            translations.put("Send a Message"               , "Отправить сообщение");
            
            translations.put("All Posts"                    , "Все записи");
            translations.put("My Posts"                     , "Мои записи");
            translations.put("Posts"                        , "Записи");
            translations.put("Friends Posts"                , "Записи друзей");
            translations.put("Your post has been sent"      , "Ваша запись добавлена");
            translations.put("Message deleted"              , "Сообщение удалено");
            
            // other
            translations.put("Loading", "Загрузка");
            translations.put("Rendering", "Обработка");
            translations.put("Failed to load page", "Ошибка загрузки страницы");
            translations.put("Could not load page. Out of memory!", "Невозможно загрузить страницу из-за нехватки памяти!");
            // Both the key and the value end with a space, so the separator survives translation
            // when more text is appended after it.
            translations.put("Error loading page. ", "Ошибка загрузки страницы. ");
            translations.put("Usupported content type", "Тип контента не поддерживается");
            translations.put("Cannot open file on location", "Невозможно открыть файл");
            
            // "Ok" is spelled with a lowercase k, so a caller passing "OK" gets a miss.
            translations.put("Ok", "Ок");
            translations.put("Yes", "Да");
            translations.put("No", "Нет");
            
            // "Select" is put again further down with the same value. The later put replaces this
            // one, so both must be changed together to alter the text.
            translations.put("Select", "Выбрать");
            
            translations.put("Out of memory", "Нехватка памяти");
            translations.put("Request is cancelled", "Запрос отменен");
            translations.put("Request redirected too many times", "Запрос перенаправлен слишком много раз ");
            translations.put("Connection error", "Ошибка соединения");
            translations.put("Unknown responce code", "Неизвестный код ответа");
            translations.put("Invalid album id", "Неправильный id альбома");
            
            // error classes
            translations.put("Unknown error occurred", "Неизвестная ошибка");
            // Error-class messages are keyed by their full English sentence. A message that
            // differs by a word or by punctuation stays in English.
            translations.put( "Application is disabled. Enable your application or use test mode",
                    "Приложение отключено. Включите ваше приложение или используйте тестовый режим");
            translations.put("Incorrect signature","Неправильная подпись");
            translations.put("User authorization failed","Ошибка авторизации пользователя");
            translations.put("Too many requests per second","Слишком много запросов в секунду");
            translations.put("Permission to perform this action is denied by user", 
                             "Доступ к этому действию запрещен пользователем");
            // The plural "ids" message and the singular "id" message are distinct keys.
            translations.put("Invalid user ids","Неправильные ids пользователей");
            translations.put("Access to user's friends list denied","Доступ к спискам друзей запрещен");
            translations.put("Invalid user id","Неправильный id пользователя");
            // "Invalid album id" was already put among the general messages with the same value.
            // This later put is the one the table keeps, so editing only the earlier entry has no
            // effect.
            translations.put("Invalid album id","Неправильный id альбома");
            translations.put("Access denied","Доступ запрещен");
            translations.put("One of the parameters specified was missing or invalid", 
                    "Один из параметров отсутствует или неправильный");
            
            translations.put("Invalid message","Неправильное сообщение");
            translations.put("Flood control enabled for this action","Флуд контроль включен для этого действия");
            translations.put("Access to note denied","Доступ к заметке запрещен");
            translations.put("Note not found","Ни одна заметка не найдена");
            translations.put("You can't comment this note","Вы не можете комментировать эту заметку");
            translations.put("Access to comment denied","Доступ к комментарию запрещен");
            
            translations.put("Access to adding post denied","Доступ к публикации сообщения запрещен");
            translations.put("Access to wall's post denied", "Доступ к записям стены запрещен");
            translations.put("Access to post comments denied", "Доступ к комментариям записи запрещен");
            translations.put("Wall post is already liked","Вы уже отмечали эту запись как понравившуюся");
            translations.put("Wall post is already published","Запись уже опубликавана");
            translations.put("Wall post is already unliked","Вы уже отмечали эту запись как непонравившуюся");
            translations.put("Access to status denied","Доступ к статусу запрещен");
            // The slash is part of the key, so "email or password" would not match.
            translations.put("Incorrect email/password combination","Неправильный e-mail или пароль");
            translations.put("Operation prohibited by privacy settings", "Операция запрещена настройками приватности");
            
            
            translations.put("Friend Requests", "Заявки в друзья");
            translations.put("Add Friend", "Добавить в друзья");
            translations.put("Reject Request", "Отклонить заявку");
            translations.put("Request Rejected", "Заявка отклонена");
            translations.put("Request Approved", "Заявка принята");
            // The value is longer than the key. translate returns the stored value as it is, with
            // no formatting or substitution.
            translations.put("User received friend request",
                    "Пользователь получил уведомление и подтвердит, что вы его друг");
            translations.put("Friend actions", "Действия с друзьями");
            translations.put("Remove Friend", "Убрать из друзей");
            // "Add Friend" was already put just above with the same value. The table keeps this
            // later put, so both entries must be changed together.
            translations.put("Add Friend", "Добавить в друзья");
            translations.put("Friend was removed from Friend List",
                    "Пользователь был удален из списка друзей");
            // This key was also put a few entries earlier with the same value. Only this last put
            // remains in the table.
            translations.put("User received friend request",
                    "Пользователь получил уведомление и подтвердит, что вы его друг");
            translations.put("You are friends", "Вы друзья");
            translations.put("Friend request approved",
                    "Заявка на добавления в друзья принята");
            translations.put("Friend request rejected",
                    "Заявка на добавления в друзья отклонена");
            translations.put("Are you sure you want to remove this friend from Friend List?",
                    "Вы точно хотите удалить участника из списка друзей?");
            
            // Delete and undo labels come in pairs for each item type. The pairs for comments and
            // posts appear again further down.
            translations.put("Delete Note", "Удалить заметку");
            translations.put("Delete Comment", "Удалить комментарий");
            translations.put("Undo Comment", "Восстановить комментарий");
            
            translations.put("Add Audio", "Добавить в мои аудиозаписи");
            translations.put("Undo Audio", "Восстановить аудиозапись");
            translations.put("Delete Audio", "Удалить аудиозапись");
            
            translations.put("Undo Message", "Восстановить сообщение");
            translations.put("Delete Message", "Удалить сообщение");

            translations.put("User Profile", "Профиль пользователя");
            
            translations.put("New Photos Of Me","Новые фотографии со мной");
            translations.put("Tagged on Photo","Отмечены на фотографии");
            // A lowercase phrase. translate returns only this fragment and adds nothing around it,
            // so any text placed in front of it must be joined by the caller.
            translations.put("tagged you on this photo","отметил(а) Вас на этой фотографии");
            
            translations.put("Confirm Tag","Подтвердить отметку");
            translations.put("Remove Tag", "Удалить отметку");
            
            // "Delete Comment" and "Undo Comment" were already put among the delete and undo pairs
            // with the same values. These later puts are the ones the table keeps.
            translations.put("Delete Comment","Удалить комментарий");
            translations.put("Undo Comment","Восстановить комментарий");
            translations.put("Delete Post", "Удалить запись");
            translations.put("Undo Post", "Восстановить запись");
            
            translations.put("Post deleted", "Запись удалена");
            
            translations.put("Post Comments", "Комментарии к записи");
            
            translations.put("Sent from Vklient", "Отправлено из Вклиента");
            
            translations.put("I like", "Мне нравится");
            translations.put("I don`t like", "Мне не нравится");
            
            // This label's translation is also written out inside the help text returned by
            // getHelpItems.
            translations.put("Large components", "Увеличить компоненты");
            
            translations.put("You have the latest version", "У вас последняя версия");
            translations.put("New version available. Update?", "Доступна новая версия. Обновить?");
            translations.put("Check for updates", "Проверить обновления");
            translations.put("Help Contents", "Содержание справки");
            
            translations.put("Sound effects","Звуковые эффекты");
            
            // Activity Feed strings
            translations.put("added_new_photos_male"          , "Добавил новые фотографии");
            // Activity feed keys are identifiers ending in _male, _female or _neuter, not display
            // text. A caller that builds a suffixed key with no entry gets the identifier itself
            // back from translate.
            translations.put("added_new_photos_female"        , "Добавила новые фотографии");
            translations.put("added_new_photos_neuter"        , "Добавлено новые фотографии");
            
            translations.put("was_tagged_on_photos_male"      , "Был отмечен на фотографиях");
            translations.put("was_tagged_on_photos_female"    , "Была отмечена на фотографиях");
            translations.put("was_tagged_on_photos_neuter"    , "Было отмечено на фотографиях");
            
            translations.put("added_friends_male"             , "Добавил друзей");
            translations.put("added_friends_female"           , "Добавила друзей");
            translations.put("added_friends_neuter"           , "Добавлено друзей");
            
            translations.put("profile photo was updated"      , "Обновлена фоторгафия профиля");
            
            translations.put("News"                           , "Новости");
            translations.put("News Feed"                      , "Лента новостей");
            translations.put("Photo Tags"                     , "Отметки на фото");
            translations.put("New Wall Posts"                 , "Новые записи со стен");
            translations.put("New Photos"                     , "Новые фотографии");
            translations.put("New Photo Tags"                 , "Новые отметки на фото");
            translations.put("New Friends"                    , "Новые друзья");
            translations.put("News for day before"            , "новости на день раньше");
            translations.put("News for day after"             , "новости на день позже");
            
            translations.put("City"                         , "Город");

            translations.put("Subscriptions"                 , "Подписки");
            translations.put("Followers"                   , "Подписчики");
            translations.put("Groups"                       , "Группы");
            // Follow and Unfollow map to longer phrases than their keys; callers get the full
            // phrase.
            translations.put("Unfollow"              , "Отписаться от обновлений");
            translations.put("Follow"     , "Подписаться на обновления");
            
            translations.put("Group Posts"                  ,"Записи от имени группы");
            translations.put("Members Posts"                ,"Записи участников группы");
            translations.put("Group Audio Files"            , "Аудиозаписи группы");
            
            translations.put("Dialogs"                      , "Диалоги");
            translations.put("Search Users"                 , "Поиск друзей");
            translations.put("Users"                        , "Пользователи");
            
            translations.put("Mobile phone"                 , "Моб. телефон");
            translations.put("Home phone"                   , "Дом. телефон");
            
            
            translations.put("Political Views"              , "Полит. взгляды");
            translations.put("Relationship Status"          , "Семейное положение");
            
            // Political view labels are capitalised English words, one key each.
            translations.put("Communist"                    , "Коммунистические");
            translations.put("Socialist"                    , "Социалистичеcкие");
            translations.put("Moderate"                     , "Умеренные");
            translations.put("Liberal"                      , "Либеральные");
            translations.put("Conservative"                 , "Консервативные");
            translations.put("Monarchist"                   , "Монархические");
            translations.put("Ultraconservative"            , "Ультраконсервативные");
            translations.put("Apathetic"                    , "Индифферентные");

            // Relationship status keys use suffixes: _fem for female forms, _m for male forms, and
            // _fem_male for a combined form that holds both words separated by a slash. "It is
            // complicated" and "Looking for a relationship" have no suffix and serve every form.
            translations.put("single_fem"                   , "Не замужем");
            translations.put("has_a_friend_fem"             , "Есть друг");
            translations.put("engaged_fem"                  , "Помолвлена");
            translations.put("married_fem"                  , "Замужем");
            translations.put("It is complicated"            , "Всё сложно");
            translations.put("Looking for a relationship"   , "В активном поиске");
            translations.put("in_love_fem"                  , "Влюблена");

            // The male set suffixes five of the seven statuses. The two unsuffixed statuses above
            // are shared by all forms.
            translations.put("single_m"                   , "Не женат");
            translations.put("has_a_friend_m"             , "Есть подруга");
            translations.put("married_m"                  , "Женат");
            translations.put("in_love_m"                  , "Влюблён");
            translations.put("engaged_m"                  , "Помолвлен");

            // Combined forms exist only for the five suffixed statuses, so a combined key built
            // for either unsuffixed status would be a miss.
            translations.put("single_fem_male"     , "Не женат/Не замужем");
            translations.put("has_a_friend_fem_male", "Есть подруга/Есть друг");
            translations.put("engaged_fem_male"     , "Помолвлен/Помолвлена");
            translations.put("married_fem_male"     , "Женат/Замужем");
            translations.put("in_love_fem_male"     , "Влюблён/Влюблена");
            
            translations.put("Subscription actions", "Управление подпиской");
            
            translations.put("Delete Album","Удалить альбом");
            translations.put("Are you sure you want to remove this album?","Вы уверены, что хотите удалить альбом?");
            translations.put("Album was removed","Альбом удален");
            
            translations.put("Video","Видеозапись");
            
            translations.put("Documents","Документы");
            translations.put("Remove Document","Удалить документ");
            translations.put("Document Upload","Загрузка документа");
            translations.put("Photos Upload","Загрузка фотографий");
            translations.put("File Upload","Загрузка файла");
            translations.put("Upload","Загрузить");
            translations.put("File", "Файл");
            
            translations.put("Select File","Выберите файл");
            translations.put("Select Folder","Выберите папку");
            // "Select" was first put among the dialog answers with the same value. The table keeps
            // this later put.
            translations.put("Select","Выбрать");
            
            translations.put("Please select file","Пожалуйста выберите файл");
            translations.put("Please select album","Пожалуйста выберите альбом");
            
            // The parenthesised plural markers are part of the key and must appear in the caller's
            // string.
            translations.put("File(s) upload error","Ошибка загрузки файла(ов)");
            translations.put("File(s) uploaded successfully","Файл(ы) успешно загружен(ы)");
            
            translations.put("Are you sure you want to remove this document?","Вы уверены, что хотите удалить документ?");
            translations.put("Document was removed","Документ удален");
            
            translations.put("Save Document","Сохранить документ");
            translations.put("File was saved","Файл сохранен");
            
            translations.put("Videos","Видеозаписи");
            translations.put("Video Albums","Видеоальбомы");
            translations.put("Videos Of Me","Видеозаписи со мной");
            translations.put("Videos Of","Видеозаписи с");
            translations.put("View All Videos","Все видеозаписи");
            translations.put("Search Video","Поиск видеозаписей");
            // "File was saved" was already put a few entries above with the same value. Only this
            // later put remains.
            translations.put("File was saved","Файл сохранен");
            
            translations.put("Group Video Files","Видеозаписи группы");
            translations.put("My Video Files","Мои видеозаписи");
            
            translations.put("Video Comments","Комментарии к видеозаписи");
            translations.put("Tagged on Video","Отмечены на видеозаписи");
            
            translations.put("Video file has been added","Видеозапись добавлена");
            translations.put("Add To My Videos","Добавить в мои видеозаписи");
            translations.put("Remove Video", "Удалить видеозапись");
            
            translations.put("You have unsubscribed from updates", "Вы отписались от обновлений");
            translations.put("You have subscribed for updates", "Вы подписались на обновления");
            
            translations.put("Add Photos", "Добавить фотографии");
            translations.put("Album", "Альбом");
            translations.put("New Album", "Новый альбом");
            translations.put("Who can view this photo album?", "Кто может просматривать этот альбом?");
            translations.put("Who can comment on these photos?", "Кто может комментировать фотографии?");
            translations.put("Description", "Описание");
            translations.put("Create Album", "Создать альбом");
            translations.put("Please enter album title", "Пожалуйста введите заголовок альбома");
            
            // This label also appears word for word in the help text of getHelpItems.
            translations.put("Large photo preview", "Большие превью фотографий");
            translations.put("Photo Upload", "Загрузка фотографии");
            translations.put("Edit Photo", "Изменить фотографию");
            translations.put("Save Audio", "Сохранить аудиозапись");
            
            translations.put("Wiki Pages", "Вики страницы");
            
            translations.put("Attach", "Вложения");
            
            translations.put("Photo", "Фотография");
            translations.put("Document", "Документ");
            
            translations.put("Remove", "Удалить");
            
            translations.put("Done", "Готово");

            // This key starts with the same words as "Access to adding post denied", but it is a
            // separate entry. get never falls back to a shorter matching prefix.
            translations.put("Access to adding post denied: access to the wall is closed",
                    "Добавление записи на стену запрещено");

            translations.put("Call", "Позвонить");
            translations.put("Send SMS", "Отправить SMS");
            
            translations.put("Go to website", "Перейти на сайт");
            
            translations.put("More Info", "Подробнее");
            
            // The trailing colon belongs to both the key and the value, so text appended after the
            // translated label still follows the colon.
            translations.put("All suggestions for:", "Все предложения для:");
            translations.put("All suggestions", "Все предложения");
            
            translations.put("Group Profile", "Профиль группы");
            
            translations.put("This program is freeware", "Эта программа бесплатна.");

            
            translations.put("Invalid photo", "Неправильная фотография");
            translations.put("Invalid photos", "Неправильные фотографии");
            
            translations.put("Home", "Домой");
            translations.put("Reload", "Обновить");
                        
            // The translated label is repeated inside the help text, where it introduces the
            // setting's description.
            translations.put("Alternative Login", "Альтернативный вход");
            
            translations.put("Authorization Error", "Ошибка авторизации");
            
        } catch (Exception e) {}
    }
    

    /**
     * Returns the current language's text for str, or str itself when there is none. The table is
     * built on the first call. The null check on str comes after that build and before get,
     * because Hashtable.get throws NullPointerException for a null key. Example: with the default
     * language, translate("Menu") returns "Меню", translate("Foo") returns "Foo" and
     * translate(null) returns null.
     */
    public final static synchronized String translate(String str) 
    {
        // lazy init
        if (translations == null)
            initTranslations();

        // Null in gives null out, and it keeps a null key away from get.
        if (str == null)
            return null;
        
        // return the translation if there is one
        String trans = (String)translations.get(str);
        // A null from get means no entry, because a Hashtable never stores null values.
        if (trans != null) {
            return trans;
        }
          
        // A missing key falls back to the English text passed in, so untranslated strings still
        // show something readable.
        return str;

    }
    
    // Helps
    public final static synchronized String getHelpItems() {
        
        //  Russian lang
        if (language.equals(LANGUAGES[0])) {
            // Help content as a JSON array of objects, each with a title and a text field. Each \"
            // in the literal yields a quote in the JSON. Each \\n yields the two characters
            // backslash and n, which a JSON parser turns into a line break. The settings section
            // repeats translated labels from the table, so it must be edited by hand when those
            // values change.
            String text =       "[{\"title\":\"О программе\", \"text\":\"Мобильный клиент социальной сети 'В Контакте'.\"}," +
                                " {\"title\":\"Безопасность\", \"text\":\"Приложение использует официальное API и абсолютно безопасно.\"}," +
                                " {\"title\":\"Преимущества\",\"text\":\"Простой интерфейс, большая функциональность," +
                                " малое потребление трафика, поддержка практически всех телефонов с j2me.\"}," +
                                " {\"title\":\"Гарантийные обязательства\",\"text\":\"Это программное обеспечение и " +
                                "сопутствующие файлы предоставляются такими 'как они есть' и без гарантий по эксплуатации" +
                                " или иных гарантий, выраженных или подразумеваемых.\"}," +
                                " {\"title\":\"Управление\", \"text\":\"Вверх: '2' или клавиша курсора 'вверх'\\n" +
                                "Вниз: '8' или клавиша курсора 'вниз'\\nВлево: '4' или клавиша курсора 'влево'\\n" +
                                "Вправо: '6' или клавиша курсора 'вправо'\\nМеню: '1' или левая софт клавиша\\nНазад:" +
                                " '3' или правая софт клавиша\\nOk: '5' или клавиша курсора 'ок'\\n" +
                                "Обновить страницу: нажать и удерживать левую софтклавишу 2 сек\\nВ Главное Меню: " +
                                "нажать и удерживать правую софтклавишу 2 сек.\\n" +
                                "Для тачфонов: первый клик - выделяет объект, второй - выполняет действие над объектом.\"}, " +
                                " {\"title\":\"Настройки\", \"text\":\"" +
                                "Загружать аватарки - включает загрузку аватарок пользователей.\\n" +
                                "Большие превью фотографий - включает загрузку больших превью при просмотре фотографий.\\n" +
                                "Альтернативный вход - включает альтернативный алгоритм авторизации. Используйте при возникновении ошибок при стандартной авторизации.\\n" +
                                "Поддерживать подключение - включает периодическую отправку пакетов на сервер для поддержания подключения.\\n" +
                                "Таймаут пинга - устанавливает периодичность отправки пинг пакетов на сервер.\\n" +
                                "Показывать анимацию - включает анимацию в приложении.\\n" +
                                "Увеличить компоненты - увеличивает размер компонентов в 2 раза.\\n" +
                                "Звуковые эффекты - включает звук в приложении.\\n" +
                                "Шрифт - устанавливает шрифт используемый в приложении.\\n" +
                                "Кей мэппинг - позволяет настроить клавиши управления.\\n" +
                                "\"}," +
                                " {\"title\":\"Решение проблем\", \"text\":\"Если вы заметили ошибку или есть пожелания " +
                                    "как улучшить программу вы можете оставить комментарий на официальном сайте программы или " +
                                    "в группе на сайте 'В Контакте'.\\n" +
                                "\"}" +
                                "]";
            // The same constant string is returned on every call for the first language.
            return text;
        }
        
        // Reached for any language other than the first entry of LANGUAGES. With the shown array,
        // and setLanguage accepting only listed codes, the current language stays the first entry
        // unless LANGUAGES is reassigned. Callers still have to handle a null result.
        return null;
        
    }
}
